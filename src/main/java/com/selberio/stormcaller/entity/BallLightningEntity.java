package com.selberio.stormcaller.entity;

import com.selberio.stormcaller.fx.BallFxPayload;
import com.selberio.stormcaller.fx.StormcallerFx;
import com.selberio.stormcaller.trinket.BallLightning;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.impact.SpellImpacts;
import net.spell_engine.internals.target.EntityRelations;
import net.spell_engine.internals.target.SpellTarget;
import net.spell_power.api.SpellPower;

import org.jetbrains.annotations.Nullable;

/**
 * One orb of ball lightning: it flies forward until a block lies ahead and then rests
 * against it, discharges into every creature it touches once, and zaps the nearest
 * visible enemies in range on a timer. It ends when its lifetime runs out, its owner
 * is gone, or it is replaced.
 */
public class BallLightningEntity extends class_1297 {
    /** Radius of the orb in blocks. */
    public static final double RADIUS = 0.4;
    /** Pop-animation length in ticks; the entity self-removes this long after {@code fadeStart}. */
    public static final int FADE_TICKS = 6;

    /** What conjured the orb; decides which spells it uses. */
    public enum Source { RELIC, STAFF }

    /**
     * The heading is kept as three synced floats so both sides can advance the orb alike. The
     * default heading is +z (DIR_Z 1). setup normalises it, so SPEED alone sets the step length.
     */
    private static final class_2940<Float> DIR_X = class_2945.method_12791(BallLightningEntity.class, class_2943.field_13320);
    private static final class_2940<Float> DIR_Y = class_2945.method_12791(BallLightningEntity.class, class_2943.field_13320);
    private static final class_2940<Float> DIR_Z = class_2945.method_12791(BallLightningEntity.class, class_2943.field_13320);
    /** Flight speed in blocks per tick. */
    private static final class_2940<Float> SPEED = class_2945.method_12791(BallLightningEntity.class, class_2943.field_13320);
    /** True once the orb has come to rest against a block (or the server reported it did). */
    private static final class_2940<Boolean> STUCK = class_2945.method_12791(BallLightningEntity.class, class_2943.field_13323);
    /** Tick (absolute entity age) the orb began its pop animation, or -1 while alive. */
    private static final class_2940<Integer> FADE_START = class_2945.method_12791(BallLightningEntity.class, class_2943.field_13327);

    /**
     * Owner and timing are never saved, so an orb loaded from disk has a null ownerId and ends on
     * its first server update.
     */
    @Nullable private UUID ownerId;
    private int lifeTicks = 200;
    private int pulseTicks = 10;
    private double zapRange = 4;
    private int maxTargets = 3;
    private Source source = Source.RELIC;
    /** Entities already struck by this orb - each touched creature takes the discharge once. */
    private final Set<Integer> discharged = new HashSet<>();
    /** Local copy of the stuck flag - read straight away, before the synced value arrives. */
    private boolean localStuck;

    public BallLightningEntity(class_1299<? extends BallLightningEntity> type, class_1937 level) {
        super(type, level);
        this.field_5960 = true;
        this.method_5875(true);
    }

    /** Server-side: sets the owner, heading, speed and timing of a new orb. */
    public void setup(class_1657 owner, Source source, class_243 direction, double blocksPerTick,
                      int lifeTicks, int pulseTicks, double zapRange, int maxTargets, boolean stuck) {
        this.ownerId = owner.method_5667();
        this.source = source;
        // Normalised so one step is exactly blocksPerTick long; for example, (3, 0, 4) becomes
        // (0.6, 0, 0.8).
        class_243 dir = direction.method_1029();
        field_6011.method_12778(DIR_X, (float) dir.field_1352);
        field_6011.method_12778(DIR_Y, (float) dir.field_1351);
        field_6011.method_12778(DIR_Z, (float) dir.field_1350);
        field_6011.method_12778(SPEED, (float) blocksPerTick);
        field_6011.method_12778(STUCK, stuck);
        // At least 1, because pulseTicks is a modulo divisor in the update and zero would throw.
        this.lifeTicks = Math.max(1, lifeTicks);
        this.pulseTicks = Math.max(1, pulseTicks);
        // Zero range or zero targets is allowed and switches zapping off; zap returns before any
        // lookup.
        this.zapRange = Math.max(0, zapRange);
        this.maxTargets = Math.max(0, maxTargets);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(DIR_X, 0f);
        builder.method_56912(DIR_Y, 0f);
        builder.method_56912(DIR_Z, 1f);
        builder.method_56912(SPEED, 0f);
        builder.method_56912(STUCK, false);
        builder.method_56912(FADE_START, -1);
    }

    @Nullable public UUID ownerId() { return ownerId; }
    public Source source() { return source; }

    public class_243 direction() {
        return new class_243(field_6011.method_12789(DIR_X), field_6011.method_12789(DIR_Y), field_6011.method_12789(DIR_Z));
    }

    public double speed() {
        return field_6011.method_12789(SPEED);
    }

    /** True once the orb has come to rest - synced or just locally decided this tick. */
    public boolean isStuck() {
        // Only the server writes STUCK, so on a client the local flag stops the orb before the
        // synced value arrives. Neither flag is ever cleared.
        return field_6011.method_12789(STUCK) || localStuck;
    }

    /** Ticks since the pop animation began, or -1 while still alive. */
    public int fadeAge() {
        int start = field_6011.method_12789(FADE_START);
        // For example, FADE_START 210 at age 213 gives 3; the orb ends once this reaches
        // FADE_TICKS.
        return start < 0 ? -1 : this.field_6012 - start;
    }

    /** Mid-body of the orb - the point pulses centre on and zaps start from. */
    public class_243 center() {
        return method_19538().method_1031(0, method_17682() * 0.5, 0);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_31481()) {
            return;
        }
        // Taken before the move so discharge sweeps the whole path covered this update, and
        // creatures passed mid-step are still struck.
        class_243 before = center();
        move();
        if (!(method_37908() instanceof class_3218 server)) {
            // Each side advances the orb on its own; the server's position wins on sync.
            return;
        }
        class_3222 owner = owner(server);
        if (owner == null) {
            end(server, false);
            return;
        }
        // While fading the orb neither discharges nor zaps. It ends with the louder pop once
        // FADE_TICKS have passed.
        int fade = fadeAge();
        if (fade >= 0) {
            if (fade >= FADE_TICKS) {
                end(server, true);
            }
            return;
        }
        // Setting FADE_START makes fadeAge non-negative from the next update on, so this branch
        // runs only once.
        if (this.field_6012 > lifeTicks) {
            // Begin the fade; the orb ends FADE_TICKS later.
            field_6011.method_12778(FADE_START, this.field_6012);
            return;
        }
        discharge(server, owner, before, center());
        // Counted on absolute age, so with pulseTicks 10 zaps fall at ages 10, 20, 30… and not on
        // the first update.
        if (this.field_6012 % pulseTicks == 0) {
            zap(server, owner);
        }
    }

    /** One tick of flight: advance until a block lies ahead. */
    private void move() {
        if (isStuck()) {
            return;
        }
        double speed = speed();
        if (speed <= 0) {
            return;
        }
        class_243 dir = direction();
        class_243 from = center();
        class_243 step = dir.method_1021(speed);
        class_243 probe = from.method_1019(step).method_1019(dir.method_1021(RADIUS)); // reaches the orb's leading edge
        class_3965 hit = method_37908().method_17742(new class_3959(from, probe, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, class_3726.method_16194()));
        // Nothing ahead: take the full step.
        if (hit.method_17783() == class_239.class_240.field_1333) {
            method_5814(method_23317() + step.field_1352, method_23318() + step.field_1351, method_23321() + step.field_1350);
            return;
        }
        // Come to rest just before the hit surface; when already flush against it, stay put.
        class_243 stop = hit.method_17784().method_1020(dir.method_1021(RADIUS));
        // A positive dot product means the stop point lies ahead along the heading. Otherwise
        // moving there would pull the orb backwards.
        if (stop.method_1020(from).method_1026(dir) > 0) {
            // Subtracting half the height turns the centre back into the entity position,
            // mirroring center().
            method_5814(stop.field_1352, stop.field_1351 - method_17682() * 0.5, stop.field_1350);
        }
        localStuck = true;
        // Clients keep only the local flag, and the server's value reaches them on sync.
        if (!method_37908().method_8608()) {
            field_6011.method_12778(STUCK, true);
        }
    }

    /** The owner, if online, alive, in this level and not spectating. */
    @Nullable private class_3222 owner(class_3218 server) {
        if (ownerId == null) {
            return null;
        }
        class_3222 player = server.method_8503().method_3760().method_14602(ownerId);
        // The reference comparison means an owner in another level counts as gone, and the orb
        // ends.
        if (player != null && player.method_5805() && !player.method_31481() && player.method_37908() == server
                && !player.method_7325()) {
            return player;
        }
        return null;
    }

    /** Zaps the nearest visible valid targets in range, up to {@code maxTargets}. */
    private void zap(class_3218 server, class_3222 owner) {
        if (maxTargets <= 0 || zapRange <= 0) {
            return;
        }
        class_6880<Spell> spell = BallLightning.zapSpell(server, source);
        if (spell == null) {
            return;
        }
        class_243 center = center();
        double rangeSq = zapRange * zapRange;
        List<class_1309> candidates = new ArrayList<>();
        // The lookup box is a cube. The next check trims it to a sphere measured to the nearest
        // point of each hitbox, so a large creature counts once any edge is in range.
        for (class_1309 entity : server.method_18467(class_1309.class, new class_238(center, center).method_1014(zapRange))) {
            if (distanceSqToBox(center, entity.method_5829()) <= rangeSq && valid(entity, owner)) {
                candidates.add(entity);
            }
        }
        if (candidates.isEmpty()) {
            return;
        }
        // Same distance as the filter, so the nearest creatures take the slots first.
        candidates.sort(Comparator.comparingDouble(entity -> distanceSqToBox(center, entity.method_5829())));
        int hits = 0;
        for (class_1309 target : candidates) {
            if (hits >= maxTargets) {
                break;
            }
            // A hidden target uses no slot. With maxTargets 3 and the second of five hidden, the
            // first, third and fourth are zapped.
            if (!canSee(server, center, target)) {
                continue;
            }
            hits++;
            StormcallerFx.ball(server, center, new BallFxPayload(BallFxPayload.Kind.ZAP,
                    method_5628(), target.method_5628(), center, server.method_8409().method_43054()));
            impacts(server, owner, target, spell, center);
        }
    }

    /** Every creature the orb overlaps takes the discharge effects once. */
    private void discharge(class_3218 server, class_3222 owner, class_243 from, class_243 to) {
        // Box around both positions, grown by RADIUS, so the whole swept segment counts as
        // touched.
        class_238 box = new class_238(from, from).method_1014(RADIUS).method_991(new class_238(to, to).method_1014(RADIUS));
        // The discharged set is never cleared, so a creature takes this once per orb however often
        // it is touched.
        List<class_1309> touched = server.method_8390(class_1309.class, box,
                entity -> !discharged.contains(entity.method_5628()) && valid(entity, owner));
        if (touched.isEmpty()) {
            return;
        }
        class_6880<Spell> spell = BallLightning.dischargeSpell(server, source);
        for (class_1309 target : touched) {
            // Marked even when the spell is missing, so a creature touched then is not struck
            // later.
            discharged.add(target.method_5628());
            StormcallerFx.ball(server, to, new BallFxPayload(BallFxPayload.Kind.DISCHARGE,
                    method_5628(), target.method_5628(), to, server.method_8409().method_43054()));
            if (spell != null) {
                impacts(server, owner, target, spell, to);
            }
        }
    }

    /** Applies the spell's impacts to the target, centred on the given point. */
    private void impacts(class_3218 server, class_3222 owner, class_1309 target,
                         class_6880<Spell> spell, class_243 center) {
        // Spell power comes from the owner for the spell's own school. The impact centres on the
        // orb point passed in, not on the caster.
        var context = new SpellExecution.ImpactContext(1F, 1F, center,
                SpellPower.getSpellPower(spell.comp_349().school, owner), SpellTarget.FocusMode.AREA, 0);
        SpellImpacts.performImpacts(server, owner, target, this, spell, spell.comp_349().impacts, context, false, null);
    }

    /** The only things worth striking around an orb: living, attackable entities the owner may harm. */
    public static boolean valid(class_1297 entity, class_1309 owner) {
        return entity != owner && entity instanceof class_1309 living
                && living.method_5805() && entity.method_5732() && !entity.method_7325() && !entity.method_5655()
                && EntityRelations.actionAllowed(SpellTarget.FocusMode.AREA, SpellTarget.Intent.HARMFUL, owner, entity);
    }

    private static boolean canSee(class_3218 server, class_243 from, class_1309 target) {
        // Either ray being clear is enough, so a partly covered target still counts.
        return clear(server, from, target.method_5829().method_1005())
                || clear(server, from, target.method_33571());
    }

    private static boolean clear(class_3218 server, class_243 from, class_243 to) {
        return server.method_17742(new class_3959(from, to, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, class_3726.method_16194())).method_17783() == class_239.class_240.field_1333;
    }

    private static double distanceSqToBox(class_243 p, class_238 box) {
        // The per-axis gap to the box is zero on an axis where p lies within the box. For example,
        // x 0 against a box from 2 to 3 gives dx 2, and a point inside gives 0 overall.
        double dx = Math.max(Math.max(box.field_1323 - p.field_1352, 0), p.field_1352 - box.field_1320);
        double dy = Math.max(Math.max(box.field_1322 - p.field_1351, 0), p.field_1351 - box.field_1325);
        double dz = Math.max(Math.max(box.field_1321 - p.field_1350, 0), p.field_1350 - box.field_1324);
        return dx * dx + dy * dy + dz * dz;
    }

    // ─────────────────────────────────────────────────────────────── lifecycle ──

    /** The owner died: the orb ends with the quieter crack. */
    public void ownerDied() {
        // The removal check keeps a second call from replaying the crack and sound.
        if (method_37908() instanceof class_3218 server && !method_31481()) {
            end(server, false);
        }
    }

    /** A newer swing replaced this orb: it pops where it stands. */
    public void replaced() {
        // Same guard as ownerDied: the pop plays at most once.
        if (method_37908() instanceof class_3218 server && !method_31481()) {
            end(server, true);
        }
    }

    private void end(class_3218 server, boolean pop) {
        class_243 pos = center();
        StormcallerFx.ball(server, pos, new BallFxPayload(BallFxPayload.Kind.POP,
                method_5628(), -1, pos, server.method_8409().method_43054()));
        server.method_43128(null, pos.field_1352, pos.field_1351, pos.field_1350, class_3417.field_15102,
                class_3419.field_15248, pop ? 0.35F : 0.25F, 1.8F);
        method_31472();
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // Every removal path passes here, whether end, fade or outside removal, so
        // BallLightning.forget is always called.
        super.method_5650(reason);
        BallLightning.forget(this);
    }

    // ──────────────────────────────────────────────────────────── world rules ──

    public boolean method_31746() {
        return false;
    }

    public boolean method_5822(boolean allowPassengers) {
        return false;
    }

    public boolean method_5863() {
        return false;
    }

    public boolean method_5810() {
        return false;
    }

    @Override
    public boolean method_5732() {
        return false;
    }

    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    public boolean method_5753() {
        return true;
    }

    public boolean method_5640(double distance) {
        // The argument is compared with 96 squared (9216), so the cutoff is 96 blocks.
        return distance < 96 * 96;
    }

    @Override
    protected void method_5652(class_2487 tag) {
        // Orbs keep no saved state.
    }

    @Override
    protected void method_5749(class_2487 tag) {
    }
}
