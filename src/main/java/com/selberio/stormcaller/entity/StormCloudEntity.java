package com.selberio.stormcaller.entity;

import com.selberio.stormcaller.fx.StormcallerFx;
import com.selberio.stormcaller.spell.MaxTargets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.entity.SpellCloud;

import org.jetbrains.annotations.Nullable;

/**
 * The storm cloud: a column over its ground circle, with the cloud hovering at a height
 * measured against the ceiling above. Hitbox, timer and strikes come from {@code SpellCloud}.
 */
public class StormCloudEntity extends SpellCloud {
    /** Where the cloud base sits above the ground under open sky. */
    public static final double PREFERRED_BASE = 5.0;
    /** The ceiling clamp never sinks the cloud below this many blocks above the ground. */
    public static final double MIN_BASE = 1.6;
    /** Thickness of the cloud above its base, kept clear of ceilings. */
    public static final double THICKNESS = 1.5;
    /** Gap between the cloud base and the top of the target column. */
    private static final double COLUMN_GAP = 0.0;
    /** How far below the ground the target column reaches. */
    private static final double COLUMN_BELOW = 1.0;
    // Re-read the column roughly every two seconds: it follows roofs that appear
    // (or vanish) under a cloud that hovers in place, without probing every tick.
    private static final int BASE_REFRESH_TICKS = 40;

    /** Memoised column base and when it was measured (negative while unknown). */
    private double cachedBase = -1;
    /**
     * Age at the last measurement; read only once cachedBase has been set.
     */
    private int cachedAt;
    /** The one-time ground ring has been sent. */
    private boolean ringSent;

    /** Tick the despawn animation began on this client; -1 while the cloud is alive. */
    public int clientDespawnStart = -1;

    /** Pulses counted so far, at most one per game tick. */
    private int pulses;
    /**
     * The minimum value never equals a real game time, so the first call always counts.
     */
    private long lastPulseTime = Long.MIN_VALUE;

    public StormCloudEntity(class_1299<? extends SpellCloud> type, class_1937 level) {
        super(type, level);
    }

    /** The cloud's ground footprint radius. */
    public float radius() {
        return this.method_17681() * 0.5f;
    }

    /** Counts a pulse for {@code gameTime}, once per distinct game time, and returns the total. */
    public int pulse(long gameTime) {
        // Several callers in the same game tick count as a single pulse.
        if (gameTime != lastPulseTime) {
            lastPulseTime = gameTime;
            pulses++;
        }
        return pulses;
    }

    /** The cloud base's height above the entity's position, re-measured periodically. */
    public double cloudBase() {
        // computeBase never returns below MIN_BASE, so after the first measurement only the age
        // check triggers a refresh.
        if (cachedBase < 0 || this.field_6012 - cachedAt >= BASE_REFRESH_TICKS) {
            cachedBase = computeBase(this.method_37908(), this.method_19538(), this.radius());
            cachedAt = this.field_6012;
        }
        return cachedBase;
    }

    /**
     * Where a storm cloud of {@code radius} belongs above {@code ground}: the preferred
     * height, lowered for ceilings, never below {@link #MIN_BASE}. Five points probe
     * upward; a point starting inside a block is skipped.
     */
    public static double computeBase(class_1937 level, class_243 ground, double radius) {
        // Probe length, lowered by each ceiling found. With no hit, 6.8 - THICKNESS = 5.3 is
        // clamped to PREFERRED_BASE. The same happens if every sample starts inside a block.
        double free = 6.8;
        double r = radius * 0.6;
        double[][] offsets = {{0, 0}, {r, 0}, {-r, 0}, {0, r}, {0, -r}};
        for (double[] offset : offsets) {
            class_243 from = ground.method_1031(offset[0], 0.2, offset[1]);
            class_2338 start = class_2338.method_49638(from);
            if (!level.method_8320(start).method_26220(level, start).method_1110()) {
                // The sample point starts inside a block: a probe from here would see a phantom ceiling.
                continue;
            }
            class_3965 hit = level.method_17742(new class_3959(from, from.method_1031(0, free, 0),
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, class_3726.method_16194()));
            if (hit.method_17783() != class_239.class_240.field_1333) {
                // Measured from the ground, not from the sample point 0.2 higher. A ceiling 4
                // blocks up gives 4 - 1.5 = 2.5; one 2 blocks up gives 0.5, which is raised to
                // MIN_BASE.
                free = Math.min(free, hit.method_17784().field_1351 - ground.field_1351);
            }
        }
        return Math.max(MIN_BASE, Math.min(PREFERRED_BASE, free - THICKNESS));
    }

    /**
     * Targets inside the ground circle whose feet are below the column top and whose
     * head is above the column bottom, limited by the spell's max targets.
     */
    public List<class_1297> columnTargets(class_243 origin, float radius, Function<Float, List<class_1297>> lookup,
            @Nullable class_6880<Spell> spell, @Nullable class_1309 caster) {
        double top = cloudBase() - COLUMN_GAP;
        // The lookup sphere must reach the circle's edge at the column top or bottom. Radius 3 and
        // top 5 give sqrt(9 + 36) + 0.5 ≈ 7.21.
        float range = (float) Math.sqrt(radius * radius + (top + COLUMN_BELOW) * (top + COLUMN_BELOW)) + 0.5F;
        List<class_1297> result = new ArrayList<>();
        for (class_1297 entity : lookup.apply(range)) {
            double dx = entity.method_23317() - origin.field_1352;
            double dz = entity.method_23321() - origin.field_1350;
            // The circle is tested against the entity position only, so a wide creature whose edge
            // overlaps is left out.
            if (dx * dx + dz * dz > radius * radius) {
                continue;
            }
            double feet = entity.method_23318() - origin.field_1351;
            double head = entity.method_5829().field_1325 - origin.field_1351;
            // An overlap test: the creature counts when any part of its height lies between
            // -COLUMN_BELOW and top.
            if (feet < top && head > -COLUMN_BELOW) {
                result.add(entity);
            }
        }
        // Limiting happens after the column filter, so every slot goes to a creature that is
        // really inside.
        return MaxTargets.limit(result, caster, MaxTargets.of(spell, caster), this.method_59922());
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_31481()) {
            return;
        }
        // The server sends the ring once and stops here. The despawn bookkeeping below is
        // client-only.
        if (this.method_37908() instanceof class_3218 server) {
            if (!ringSent) {
                ringSent = true;
                // Re-measure the hitbox once, then mark the ground with the ring.
                this.method_18382();
                StormcallerFx.ring(server, this.method_19538().method_1031(0, 0.15, 0), this.radius());
            }
            return;
        }
        if (isDespawning() && clientDespawnStart < 0) {
            // Remember when the despawn began on this client.
            clientDespawnStart = this.field_6012;
        }
    }

    /** Render-culling box tall enough to cover the cloud above the footprint. */
    @Override
    public class_238 method_5830() {
        class_238 box = this.method_5829();
        // Uses the fixed PREFERRED_BASE rather than the measured base, so the box covers the
        // highest the cloud can sit. It is widened by THICKNESS on both horizontal axes.
        return new class_238(box.field_1323, box.field_1322, box.field_1321, box.field_1320,
                box.field_1322 + PREFERRED_BASE + THICKNESS + COLUMN_BELOW, box.field_1324)
                .method_1009(THICKNESS, 0, THICKNESS);
    }
}
