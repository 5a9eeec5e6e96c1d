package com.selberio.stormcaller.spell;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.config.StormcallerConfig;
import com.selberio.stormcaller.item.StormcallerItems;
import com.selberio.stormcaller.platform.Services;
import com.selberio.stormcaller.shock.StormcallerEffects;

import java.util.List;

import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_6880;
import net.spell_engine.api.entity.SpellEntityPredicates;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.event.SpellEvents;
import net.spell_engine.api.spell.event.SpellHandlers;
import net.spell_engine.entity.SpellProjectile;
import net.spell_engine.internals.SpellExecution;

import org.jetbrains.annotations.Nullable;

/**
 * Stored Charge: the staff's charge delivery adds a charge (a {@link StormcallerEffects#STORED_CHARGE}
 * stack) that decays on its own after the configured time. The next Lightning Bolt fired
 * from the staff at max charges becomes a discharge: it gains extra ricochets, is tagged in
 * the projectile's persistent data, and spends the charges. Inside a discharge's impacts the
 * shock chance is raised to at least the configured discharge chance.
 */
public final class StoredCharge {
    /** Custom-delivery id. */
    public static final class_2960 DELIVERY = Stormcaller.id("stored_charge");
    /** Entity predicate id: passes outside discharge-triggered tasks, or always when
     *  discharge hits are allowed to charge. */
    public static final class_2960 NOT_DISCHARGE_HIT = Stormcaller.id("not_discharge_hit");

    /**
     * Matched against the fired spell's registry key.
     */
    private static final class_2960 LIGHTNING_BOLT = Stormcaller.id("lightning_bolt");
    /**
     * Persistent-data key written at launch and read by isDischarge.
     */
    private static final String DISCHARGE_TAG = "stormcaller:stored_discharge";

    private StoredCharge() { }

    public static void init() {
        SpellHandlers.registerCustomDelivery(DELIVERY, StoredCharge::charge);
        SpellEvents.PROJECTILE_SHOOT.register(StoredCharge::onProjectileShoot);
        // The predicate reads only the static depth and the config; it fails only inside
        // discharge-triggered tasks with charging disabled.
        SpellEntityPredicates.register(NOT_DISCHARGE_HIT, args ->
                dischargeTriggerDepth == 0 || dischargeHitsCharge());
    }

    // ---- config ----

    public static int maxCharges() { return StormcallerConfig.get(StormcallerConfig.STORED_CHARGE_MAX); }
    public static int extraRicochets() { return StormcallerConfig.get(StormcallerConfig.STORED_CHARGE_EXTRA_RICOCHETS); }
    public static double decaySeconds() { return StormcallerConfig.get(StormcallerConfig.STORED_CHARGE_DECAY_SECONDS); }
    public static double dischargeShockChance() { return StormcallerConfig.get(StormcallerConfig.STORED_CHARGE_SHOCK_CHANCE); }
    public static boolean dischargeHitsCharge() { return StormcallerConfig.get(StormcallerConfig.STORED_CHARGE_DISCHARGE_HITS_CHARGE); }

    public static int charges(class_1309 entity) {
        class_1293 effect = entity.method_6112(StormcallerEffects.STORED_CHARGE);
        // The amplifier is charges minus one: no effect = 0 charges, amplifier 0 = 1 charge.
        return effect == null ? 0 : effect.method_5578() + 1;
    }

    // ---- the charge delivery ----

    private static boolean charge(class_1937 level, class_6880<Spell> spellEntry, class_1309 caster,
                                  List<SpellExecution.DeliveryTarget> targets, SpellExecution.ImpactContext context,
                                  @Nullable class_243 targetLocation) {
        // Only a player on the server can gain charges; anything else reports failure.
        if (!(level instanceof class_3218 server) || !(caster instanceof class_3222 player)) return false;
        if (!holdsStaff(player)) return false; // fizzle: without the staff the cast does nothing
        int max = maxCharges();
        // Clamped so a stack above a lowered max counts as max, e.g. max 3 with 5 stored gives
        // before = after = 3 and amplifier 2.
        int before = Math.min(charges(player), max);
        int after = Math.min(before + 1, max);
        // Re-apply with the refreshed duration; not ambient, no particles, icon shown.
        int ticks = Math.max(1, (int) Math.round(decaySeconds() * 20));
        // Re-applied even at max, so each cast refreshes the decay timer.
        player.method_6092(new class_1293(StormcallerEffects.STORED_CHARGE, ticks, after - 1, false, false, true));
        // Particles and sound only when a charge was gained; at max only the timer refreshes.
        if (after > before) {
            class_243 hand = handPosition(player);
            boolean full = after >= max;
            server.method_14199(class_2398.field_29644,
                    hand.field_1352, hand.field_1351, hand.field_1350, full ? 14 : 3, 0.12, 0.12, 0.12, full ? 0.25 : 0.08);
            if (full) {
                // The ready chime: the next bolt becomes a discharge.
                server.method_43128(null, hand.field_1352, hand.field_1351, hand.field_1350,
                        class_3417.field_26980, class_3419.field_15248, 1.2F, 1.4F);
                server.method_43128(null, hand.field_1352, hand.field_1351, hand.field_1350,
                        class_3417.field_14891, class_3419.field_15248, 0.35F, 1.9F);
            }
        }
        return true;
    }

    private static boolean holdsStaff(class_1309 entity) {
        class_1799 stack = entity.method_6047();
        return StormcallerItems.staffAmberLightning != null
                && StormcallerItems.staffAmberLightning.item() != null
                && stack.method_31574(StormcallerItems.staffAmberLightning.item());
    }

    /** Staff-head position: from the eyes, forward, to the right and slightly down. */
    private static class_243 handPosition(class_1309 entity) {
        class_243 look = entity.method_5720();
        // Horizontal perpendicular of the look vector, e.g. look (0, 0, 1) gives (-1, 0, 0).
        class_243 right = new class_243(-look.field_1350, 0, look.field_1352);
        // Looking straight up or down leaves no horizontal part; +X avoids normalizing a zero
        // vector.
        if (right.method_1027() < 1.0E-4) right = new class_243(1, 0, 0);
        // 0.6 forward, 0.35 to the side and 0.25 down from the eyes.
        return entity.method_33571()
                .method_1019(look.method_1021(0.6))
                .method_1019(right.method_1029().method_1021(0.35))
                .method_1031(0, -0.25, 0);
    }

    // ---- the discharge tag ----

    // At max charges, a Lightning Bolt fired from the staff becomes a discharge: extra
    // ricochets, the persistent-data tag, and the charges are spent.
    private static void onProjectileShoot(SpellEvents.ProjectileLaunchEvent event) {
        class_1309 caster = event.caster();
        SpellProjectile projectile = event.projectile();
        // Client-side launches are ignored, so the charges are spent once.
        if (caster == null || projectile == null || caster.method_37908().method_8608()) return;
        boolean isBolt = event.spellEntry().method_40230()
                .map(key -> key.method_29177().equals(LIGHTNING_BOLT))
                .orElse(false);
        // Needs the staff in the main hand and at least max charges; other bolts launch unchanged.
        if (!isBolt || !holdsStaff(caster) || charges(caster) < maxCharges()) return;
        var perks = projectile.mutablePerks();
        // Without mutable perks the bolt gets no extra ricochets but is still tagged and the
        // charges are still spent.
        if (perks != null) perks.ricochet += extraRicochets();
        Services.ENTITY_DATA.persistentData(projectile).method_10556(DISCHARGE_TAG, true);
        // Removing the effect spends every charge at once.
        caster.method_6016(StormcallerEffects.STORED_CHARGE);
        if (caster.method_37908() instanceof class_3218 server) {
            class_243 hand = handPosition(caster);
            server.method_14199(class_2398.field_29644,
                    hand.field_1352, hand.field_1351, hand.field_1350, 20, 0.15, 0.15, 0.15, 0.35);
            server.method_43128(null, hand.field_1352, hand.field_1351, hand.field_1350,
                    class_3417.field_14956, class_3419.field_15248, 0.6F, 1.7F);
        }
    }

    // ---- discharge scoping ----
    // beginImpacts/endImpacts bracket a discharge's impacts; tasks scheduled inside them are
    // wrapped by wrapScheduled so they run as discharge-triggered (see NOT_DISCHARGE_HIT).
    private static int dischargeDepth;
    /**
     * A counter rather than a flag, so nested wrapped tasks keep the discharge state until the
     * outermost one ends.
     */
    private static int dischargeTriggerDepth;

    public static void beginImpacts(boolean isDischarge) { if (isDischarge) dischargeDepth++; }

    /**
     * An unmatched end never drives the depth below zero.
     */
    public static void endImpacts(boolean isDischarge) { if (isDischarge && dischargeDepth > 0) dischargeDepth--; }

    /** Wrap a task scheduled during a discharge's impacts so it runs as discharge-triggered. */
    public static Runnable wrapScheduled(Runnable task) {
        // Decided when the task is scheduled: tasks scheduled outside a discharge run unwrapped
        // even if a discharge is active when they run.
        if (dischargeDepth <= 0) return task;
        return () -> {
            dischargeTriggerDepth++;
            try {
                task.run();
            } finally {
                // Restored in finally, so a throwing task does not leave later tasks marked as
                // discharge-triggered.
                dischargeTriggerDepth--;
            }
        };
    }

    public static boolean isDischarge(@Nullable class_1297 projectile) {
        return projectile != null
                && Services.ENTITY_DATA.persistentData(projectile).method_10577(DISCHARGE_TAG);
    }

    /** Shock chance override: inside a discharge's impacts (see beginImpacts/endImpacts
     *  above) the base is raised to at least the configured discharge chance. */
    public static double shockBase(double configuredBase) {
        // E.g. configured 0.1 with discharge chance 0.25 gives 0.25; a higher configured base is
        // kept.
        return dischargeDepth > 0 ? Math.max(configuredBase, dischargeShockChance()) : configuredBase;
    }

}
