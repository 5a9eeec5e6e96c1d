package com.selberio.stormcaller.entity;

import com.selberio.stormcaller.fx.ArcStyle;
import com.selberio.stormcaller.fx.StormcallerFx;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_5819;
import net.spell_engine.entity.SpellCloud;

/**
 * The static field: the damage logic is all {@link SpellCloud}; this entity adds a
 * crackling ring on the ground and zigzag arcs leaping inside it.
 */
public class StaticFieldEntity extends SpellCloud {
    /** Ground-ring pulse interval in ticks. */
    private static final int RING_TICKS = 10;
    /** Arc interval in ticks. */
    private static final int ARC_TICKS = 4;
    /**
     * Size factor passed to every arc this field draws.
     */
    private static final float ARC_SCALE = 0.55f;

    public StaticFieldEntity(class_1299<? extends SpellCloud> type, class_1937 level) {
        super(type, level);
    }

    /** Ground footprint radius: half the entity width. */
    public float radius() {
        return this.method_17681() * 0.5f;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_31481() || !(this.method_37908() instanceof class_3218 server) || this.isDespawning()) {
            return;
        }
        if (this.field_6012 == 1) {
            // Re-measure the hitbox once on the first tick.
            this.method_18382();
        }
        // Lifted slightly so the FX sit just above the floor.
        class_243 ground = this.method_19538().method_1031(0, 0.08, 0);
        // Rings fall on ages 1, 11, 21… and arcs on 2, 6, 10…, so the first ring and the first arc
        // never share an update.
        if (this.field_6012 % RING_TICKS == 1) {
            StormcallerFx.ring(server, ground, this.radius());
        }
        if (this.field_6012 % ARC_TICKS == 2) {
            class_5819 random = server.method_8409();
            float radius = this.radius();
            double angle = random.method_43058() * Math.PI * 2.0;
            // The start lies at 0.2–0.8 of the radius and the end at 0.3–0.95, so arcs stay inside
            // the ring.
            double spread = radius * (0.2 + 0.6 * random.method_43058());
            // The end angle swings at most ±0.8 radians from the start, so arcs stay short and
            // never cross the whole field.
            double end = angle + (random.method_43058() - 0.5) * 1.6;
            double reach = radius * (0.3 + 0.65 * random.method_43058());
            class_243 from = ground.method_1031(Math.cos(angle) * spread, 0.05, Math.sin(angle) * spread);
            class_243 to = ground.method_1031(Math.cos(end) * reach, 0.05 + random.method_43058() * 0.3, Math.sin(end) * reach);
            StormcallerFx.arc(server, from, to, ArcStyle.CHAIN, ARC_SCALE);
        }
    }
}
