package com.selberio.stormcaller.shock;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.attribute.StormcallerAttributes;
import com.selberio.stormcaller.config.StormcallerConfig;
import com.selberio.stormcaller.platform.Services;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6025;
import net.minecraft.class_6862;
import net.minecraft.class_7924;
import net.minecraft.class_8110;
import net.spell_engine.api.effect.SpellEngineEffects;

import org.jetbrains.annotations.Nullable;

/**
 * Applies shock to targets hit by lightning spell damage: a stacking Shocked stage that raises further
 * lightning damage, and a chance to stun the target, or to slow it if it is resistant.
 */
public final class ShockHandler {

    /** The damage type of lightning spell damage. */
    public static final class_5321<class_8110> LIGHTNING_DAMAGE = class_5321.method_29179(class_7924.field_42534,
            class_2960.method_60655("spell_power", "lightning"));

    /** Entity types that shock never affects. */
    public static final class_6862<class_1299<?>> SHOCK_IMMUNE = class_6862.method_40092(class_7924.field_41266,
            Stormcaller.id("shock_immune"));

    /** Entity types that take stages and slows but are never stunned. */
    public static final class_6862<class_1299<?>> SHOCK_RESISTANT = class_6862.method_40092(class_7924.field_41266,
            Stormcaller.id("shock_resistant"));

    /**
     * Game times stored in the target's persistent data: before the slow key's time no new slow
     * lands, and before the stun key's time only a forced stun does.
     */
    private static final String SLOW_READY_KEY = "stormcaller.shock_slow_ready";
    private static final String STUN_READY_KEY = "stormcaller.shock_stun_ready";

    /** The outcome of the shock rules on one hit. */
    public enum Result {
        /** No effect inflicted. */
        NONE,
        /** The target was stunned. */
        STUNNED,
        /** The resistant target was slowed. */
        SLOWED,
        /** Only the stage climbed. */
        SHOCKED_ONLY
    }

    /** A target paired with the living source of its hit. */
    private record Hit(class_1309 target, class_1309 source) {}

    // Lightning hits seen in damage events that no impact has claimed yet; rolled at tick end.
    private static final List<Hit> PENDING = new ArrayList<>();

    // Hits whose impact arrived before their damage event.
    private static final List<Hit> CLAIMED = new ArrayList<>();

    // Hits that shocked their target this tick; rerolls skip them.
    private static final List<Hit> SHOCKED_HITS = new ArrayList<>();

    private ShockHandler() {}

    /**
     * Hooks damage, tick-end and server-stop events; the lists are emptied on stop so no hit
     * outlives its server.
     */
    public static void register() {
        Services.EVENTS.onLivingDamaged(ShockHandler::onDamage);
        Services.EVENTS.onIncomingDamage(ShockHandler::onIncomingDamage);
        Services.EVENTS.onServerTickEnd(server -> rollPending());
        Services.EVENTS.onServerStopped(server -> {
            PENDING.clear();
            CLAIMED.clear();
            SHOCKED_HITS.clear();
        });

        ShockImpacts.register();
    }

    private static void onDamage(class_1309 target, class_1282 source, float amount) {
        if (target.method_37908().method_8608() || amount <= 0) return;
        // Only lightning spell damage shocks.
        if (!source.method_49708(LIGHTNING_DAMAGE)) return;
        // shockSource() resolves an owned attacker to its owner.
        class_1309 player = shockSource(source.method_5529());
        // Never shock the caster itself.
        if (player != null && player != target) {
            // Hits compare by record equality over both entities, so repeated hits by one source
            // on one target match each other.
            Hit hit = new Hit(target, player);
            // A hit whose impact already claimed it is done; otherwise it waits for the tick-end roll.
            if (!CLAIMED.remove(hit)) {
                PENDING.add(hit);
            }
        }
    }

    /** Rolls every hit no impact claimed this tick, with no base chance and the configured stun length. */
    private static void rollPending() {
        // Reroll guards last one tick.
        SHOCKED_HITS.clear();
        if (PENDING.isEmpty() && CLAIMED.isEmpty()) return;
        // Iterating a copy leaves PENDING free to change while rolls apply effects.
        List<Hit> hits = new ArrayList<>(PENDING);
        PENDING.clear();
        // Claims not matched by a damage event by now are stale.
        CLAIMED.clear();
        for (Hit hit : hits) {
            // Targets gone since the hit are not rolled.
            if (hit.target().method_31481() || hit.target().method_29504()) continue;
            // Pending hits get base chance 0, so only the shock chance attribute or a charge can
            // shock them. Example: 1.5 configured seconds gives a 30-tick stun.
            roll(hit.target(), hit.source(), 0, ticks(StormcallerConfig.get(StormcallerConfig.SHOCK_STUN_SECONDS)), 0, false);
        }
    }

    /**
     * Handles a lightning impact's stun request: claims the matching hit and rolls for shock.
     *
     * @param baseChance added to the source's {@link StormcallerAttributes#shockChance}
     * @param stunTicks stun length; no stun if ≤ 0
     * @param extraSlowTicks added to the slow length only
     * @param alwaysStun stun even during the stun pause or over a running stun
     */
    static Result onShockImpact(class_1309 target, class_1309 attacker,
                                double baseChance, int stunTicks, int extraSlowTicks, boolean alwaysStun) {
        class_1309 player = shockSource(attacker);
        if (player == null || player == target) return Result.NONE;
        Hit hit = new Hit(target, player);
        // A hit not yet seen in a damage event is claimed for when it arrives.
        if (!PENDING.remove(hit)) CLAIMED.add(hit);
        // The claim stays even when the target fails this check, so its damage event is still
        // dropped.
        if (target.method_29504() || target.method_31481()) return Result.NONE;
        Result result = roll(target, player, baseChance, stunTicks, extraSlowTicks, alwaysStun);
        // Recorded so onShockReroll skips this hit until tick end clears the list.
        if (result != Result.NONE) SHOCKED_HITS.add(hit);
        return result;
    }

    /**
     * Rolls again for a hit that has not yet shocked its target this tick.
     */
    static Result onShockReroll(class_1309 target, class_1309 attacker,
                                double baseChance, int stunTicks, int extraSlowTicks) {
        class_1309 player = shockSource(attacker);
        if (player == null || player == target
                || SHOCKED_HITS.contains(new Hit(target, player))) return Result.NONE;
        // A reroll never forces a stun. The shock impact before it has claimed or matched this hit
        // already, so the second claim onShockImpact adds is taken back.
        Result result = onShockImpact(target, attacker, baseChance, stunTicks, extraSlowTicks, false);
        CLAIMED.remove(new Hit(target, player));
        return result;
    }

    /** The shock roll proper: a charge makes it certain, otherwise it rolls the chance. */
    private static Result roll(class_1309 target, class_1309 player,
                               double baseChance, int stunTicks, int extraSlowTicks, boolean alwaysStun) {
        boolean charged = player.method_6059(StormcallerEffects.CHARGED_ROLL);
        // Example: base 0.2 plus attribute 0.15 gives 0.35. A negative base counts as 0, and the
        // sum is capped at 1.
        double chance = charged ? 1.0
                : Math.min(1.0, Math.max(0, baseChance) + StormcallerAttributes.shockChance(player));
        if (chance <= 0) return Result.NONE;
        // A chance of 1 skips the random draw. Otherwise the roll passes only when the draw is
        // below the chance.
        if (chance < 1.0 && target.method_59922().method_43058() >= chance) return Result.NONE;

        Result result = shock(target, player, stunTicks, extraSlowTicks, alwaysStun);
        // The charge is spent only when the shock took effect.
        if (charged && result != Result.NONE) {
            player.method_6016(StormcallerEffects.CHARGED_ROLL);
        }
        return result;
    }

    /** Resistant targets are slowed instead of stunned. */
    public static boolean isResistant(class_1309 target) {
        return target.method_5864().method_20210(SHOCK_RESISTANT)
                // Players count as resistant unless player stuns are enabled.
                || target instanceof class_1657 && !StormcallerConfig.get(StormcallerConfig.SHOCK_STUN_PLAYERS);
    }

    /**
     * Raises lightning damage by the target's Shocked stage.
     */
    private static float onIncomingDamage(class_1309 target, class_1282 source, float amount) {
        if (!source.method_49708(LIGHTNING_DAMAGE)) return amount;
        class_1293 shocked = target.method_6112(StormcallerEffects.SHOCKED);
        if (shocked == null) return amount;
        double perStage = StormcallerConfig.get(StormcallerConfig.SHOCKED_DAMAGE_PER_STAGE);
        // Example: per stage 0.1 at stage value 2 gives amount × (1 + 0.1 × 3), so 10 becomes 13.
        return (float) (amount * (1.0 + perStage * (shocked.method_5578() + 1)));
    }

    /**
     * The living entity behind an attacker: its owner if it is ownable and owned by a living entity,
     * otherwise the attacker itself if it is living.
     */
    @Nullable
    public static class_1309 shockSource(@Nullable class_1297 entity) {
        // An owned entity counts as its owner only when the owner is living; otherwise the entity
        // itself is used.
        if (entity instanceof class_6025 ownable && ownable.method_35057() instanceof class_1309 owner) {
            return owner;
        }
        return entity instanceof class_1309 living ? living : null;
    }

    /**
     * Shocks {@code target}: adds a Shocked stage and stuns or slows it.
     */
    public static Result shock(class_1309 target, @Nullable class_1297 source, int fixedStunTicks) {
        return shock(target, source, fixedStunTicks, 0);
    }

    public static Result shock(class_1309 target, @Nullable class_1297 source, int fixedStunTicks, int extraSlowTicks) {
        return shock(target, source, fixedStunTicks, extraSlowTicks, false);
    }

    /**
     * @param extraSlowTicks added to the slow length only
     * @param alwaysStun stun even during the stun pause or over a running stun
     */
    public static Result shock(class_1309 target, @Nullable class_1297 source, int fixedStunTicks,
                               int extraSlowTicks, boolean alwaysStun) {
        // Immune targets get neither a stage nor a stun or slow.
        if (target.method_5864().method_20210(SHOCK_IMMUNE)) return Result.NONE;

        // The stage climbs before stun or slow is tried, and stays even when both fail.
        addShockedStage(target, source);

        if (isResistant(target)) {
            return slow(target, source, extraSlowTicks) ? Result.SLOWED : Result.SHOCKED_ONLY;
        }

        // Non-stunning impacts still climb the stage.
        if (fixedStunTicks <= 0) return Result.SHOCKED_ONLY;

        return stun(target, source, fixedStunTicks, alwaysStun) ? Result.STUNNED : Result.SHOCKED_ONLY;
    }

    /** Whether the stun landed. */
    private static boolean stun(class_1309 target, @Nullable class_1297 source, int stunTicks, boolean alwaysStun) {
        int pause = ticks(StormcallerConfig.get(StormcallerConfig.SHOCK_STUN_PAUSE_SECONDS));
        // With no pause, the running stun is not checked either.
        if (pause <= 0) {
            // Without a pause every stun is applied.
            target.method_37222(new class_1293(SpellEngineEffects.STUN.entry, stunTicks), source);
            return true;
        }

        long now = target.method_37908().method_8510();
        class_2487 data = Services.ENTITY_DATA.persistentData(target);
        // An expired pause entry is removed. Inside the pause, a forced stun still goes on to the
        // checks below.
        if (data.method_10545(STUN_READY_KEY)) {
            if (now < data.method_10537(STUN_READY_KEY)) {
                // Inside the pause only a forced stun lands.
                if (!alwaysStun) return false;
            }
            else data.method_10551(STUN_READY_KEY);
        }
        class_1293 current = target.method_6112(SpellEngineEffects.STUN.entry);
        // A running stun is only overridden by a forced stun.
        if (current != null && !alwaysStun) return false;
        // The length already running, used to tell whether the new stun actually took.
        int before = current == null ? 0 : current.method_5584();
        target.method_37222(new class_1293(SpellEngineEffects.STUN.entry, stunTicks), source);
        // Only a stun that actually took the new length starts the pause.
        class_1293 stun = target.method_6112(SpellEngineEffects.STUN.entry);
        // The pause starts only when the stun now has exactly the new length and that exceeds what
        // ran before. Example: stun 40, pause 60 at time 1000 lets the next unforced stun land at
        // 1100.
        if (stun != null && before < stunTicks && stun.method_5584() == stunTicks) {
            data.method_10544(STUN_READY_KEY, now + stunTicks + pause);
            return true;
        }
        // The apply call above was still made, but a stun that did not take the new length counts
        // as not landed.
        return false;
    }

    private static void addShockedStage(class_1309 target, @Nullable class_1297 source) {
        int maxStages = StormcallerConfig.get(StormcallerConfig.SHOCKED_MAX_STAGES);
        // With a zero or negative duration no stage is added.
        int duration = ticks(StormcallerConfig.get(StormcallerConfig.SHOCKED_SECONDS));
        if (duration <= 0) return;

        class_1293 current = target.method_6112(StormcallerEffects.SHOCKED);
        // The stage value is capped at maxStages - 1. Example: with 5 stages the values run 0 to
        // 4, and a target at 4 stays at 4.
        int stage = current == null ? 0 : Math.min(current.method_5578() + 1, maxStages - 1);
        // At the top stage the old instance is removed so the new one replaces it.
        if (current != null && current.method_5578() >= stage) target.method_6016(StormcallerEffects.SHOCKED);
        // Every hit resets the Shocked duration to the full configured length.
        target.method_37222(new class_1293(StormcallerEffects.SHOCKED, duration, stage, false, false, true), source);
    }

    private static boolean slow(class_1309 target, @Nullable class_1297 source, int extraTicks) {
        if (!StormcallerConfig.get(StormcallerConfig.SLOW_ENABLED)) return false;

        long now = target.method_37908().method_8510();
        class_2487 data = Services.ENTITY_DATA.persistentData(target);
        if (now < data.method_10537(SLOW_READY_KEY)) return false;

        // Example: 2.0 seconds gives 40 ticks, plus 10 extra makes 50. Negative extra ticks are
        // ignored.
        int duration = ticks(StormcallerConfig.get(StormcallerConfig.SLOW_SECONDS)) + Math.max(0, extraTicks);
        int cooldown = ticks(StormcallerConfig.get(StormcallerConfig.SLOW_COOLDOWN_SECONDS));
        // A zero length leaves the cooldown untouched.
        if (duration <= 0) return false;

        target.method_37222(new class_1293(StormcallerEffects.SHOCK_SLOW, duration, 0, false, false, false), source);
        // The cooldown counts from the end of the slow. Example: 1000 + 50 + 100 gives 1150.
        Services.ENTITY_DATA.persistentData(target).method_10544(SLOW_READY_KEY, now + duration + cooldown);
        return true;
    }

    static int ticks(double value) {
        // Converts seconds to ticks at 20 per second, rounded. Example: 0.26 seconds gives 5
        // ticks.
        return (int) Math.round(value * 20.0);
    }
}
