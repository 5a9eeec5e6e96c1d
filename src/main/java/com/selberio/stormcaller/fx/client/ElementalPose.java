package com.selberio.stormcaller.fx.client;

import com.selberio.stormcaller.entity.StormElementalEntity;

import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * Shared pose of the elemental vortex: local points of the body and their world positions
 * (eye slits, arc anchors), with head rotation, lean, hover, scale and body rotation applied
 * from the same formulas and {@link #age}.
 */
public final class ElementalPose {
    /**
     * Base lift above the entity position. The hover bob adds ±0.07 to it.
     */
    public static final double HOVER = 0.2;

    /** Local points of the vortex. */
    public static final class_243 CORE = new class_243(0.0, 1.15, 0.05);
    public static final class_243 HEAD_CENTER = new class_243(0.0, 1.55, 0.0);
    /** The head turns around the neck. */
    private static final class_243 NECK = new class_243(0.0, 1.4, 0.0);
    /**
     * Height of the axis the body leans around.
     */
    private static final double LEAN_PIVOT = 0.9;
    /** Maximum head turn relative to the body. */
    private static final double MAX_HEAD_YAW = Math.toRadians(60.0);
    /** Funnel: wide up top, narrowing to nearly nothing at the bottom. */
    public static final double VORTEX_TOP = 0.98;
    public static final double VORTEX_BOTTOM = 0.22;
    public static final double VORTEX_TOP_RADIUS = 0.24;
    public static final double VORTEX_BOTTOM_RADIUS = 0.025;
    public static final double VORTEX_SPIN = 0.12;

    /**
     * While spawning, appear rises from 0 to 1 over the first 20 ticks of age.
     */
    private static final int APPEAR_TICKS = 20;
    private static final int VANISH_TICKS = 20;

    public enum Anchor {
        CORE,
        HEAD,
        HAND_LEFT,
        HAND_RIGHT,
        SHOULDER_LEFT,
        SHOULDER_RIGHT,
        TIP
    }

    public final class_243 base;
    public final float age;
    /** Cast pose blend, interpolated between ticks: 0.0 idle, 1.0 cast pose. */
    public final float cast;
    /** Eye/core boost, fading from 1.0 to 0.0 after a release. */
    public final float coreBoost;
    public final float appear;
    public final float vanish;
    public final float hurt;

    public final class_243 velocity;
    private final double sinYaw;
    private final double cosYaw;
    private final double headYaw;
    private final double headPitch;
    private final double lean;
    private final double hover;
    private final double scale;

    /**
     * The pose is a snapshot for one partialTick. A new one is built each time, and nothing
     * updates afterwards.
     */
    private ElementalPose(StormElementalEntity elemental, float partialTick) {
        this.base = new class_243(
                class_3532.method_16436(partialTick, elemental.field_6014, elemental.method_23317()),
                class_3532.method_16436(partialTick, elemental.field_6036, elemental.method_23318()),
                class_3532.method_16436(partialTick, elemental.field_5969, elemental.method_23321()));
        this.age = elemental.field_6012 + partialTick;
        float bodyYaw = class_3532.method_17821(partialTick, elemental.field_6220, elemental.field_6283);
        float headYawAbs = class_3532.method_17821(partialTick, elemental.field_6259, elemental.field_6241);
        double yaw = Math.toRadians(bodyYaw);
        this.sinYaw = Math.sin(yaw);
        this.cosYaw = Math.cos(yaw);
        // Head yaw relative to the body is wrapped, then clamped to ±60°.
        this.headYaw = class_3532.method_15350(Math.toRadians(class_3532.method_15393(headYawAbs - bodyYaw)),
                -MAX_HEAD_YAW, MAX_HEAD_YAW);
        // Pitch is clamped to ±40°, then scaled by 0.6, so the head tilts at most 24°.
        this.headPitch = Math.toRadians(class_3532.method_15363(elemental.method_5695(partialTick), -40.0F, 40.0F))
                * 0.6;

        // Displacement over the last tick, not interpolated. It drives both lean and trail.
        this.velocity = new class_243(
                elemental.method_23317() - elemental.field_6014,
                elemental.method_23318() - elemental.field_6036,
                elemental.method_23321() - elemental.field_5969);
        // Only horizontal speed drives lean. 0.1 blocks/tick gives 0.16 rad, and the 0.35 cap is
        // reached near 0.22.
        double speed = Math.sqrt(velocity.field_1352 * velocity.field_1352 + velocity.field_1350 * velocity.field_1350);
        this.lean = class_3532.method_15350(speed * 1.6, 0.0, 0.35);
        this.hover = HOVER + 0.07 * Math.sin(age * 0.1);
        this.scale = elemental.method_55693();

        this.cast = class_3532.method_16439(partialTick, elemental.clientCastPrev, elemental.clientCast);
        this.coreBoost = class_3532.method_16439(partialTick, elemental.clientCoreBoostPrev, elemental.clientCoreBoost);
        // Outside spawning, appear is always 1.
        this.appear = elemental.isSpawning()
                ? class_3532.method_15363((elemental.field_6012 + partialTick) / APPEAR_TICKS, 0.0F, 1.0F) : 1.0F;
        float despawn = elemental.clientDespawnStart >= 0
                ? (elemental.field_6012 - elemental.clientDespawnStart + partialTick) / VANISH_TICKS : 0.0F;
        float death = elemental.field_6213 > 0 ? (elemental.field_6213 + partialTick) / VANISH_TICKS : 0.0F;
        // Despawn and death fades run over the same 20 ticks, and the further one wins.
        this.vanish = class_3532.method_15363(Math.max(despawn, death), 0.0F, 1.0F);
        // Hurt fades out over 10 ticks of the hurt countdown.
        this.hurt = elemental.field_6235 > 0
                ? class_3532.method_15363((elemental.field_6235 - partialTick) / 10.0F, 0.0F, 1.0F) : 0.0F;
    }

    public static ElementalPose of(StormElementalEntity elemental, float partialTick) {
        return new ElementalPose(elemental, partialTick);
    }

    /** Offset of a local point from the base point: head rotation, lean, hover, scale, body rotation, trail. */
    public class_243 offset(double x, double y, double z, boolean head, double trail) {
        // Order matters: head turn, then lean, hover, scale, body yaw, and trail last.
        if (head) {
            // The head turns around the neck: pitch first, then yaw.
            double dx = x - NECK.field_1352;
            double dy = y - NECK.field_1351;
            double dz = z - NECK.field_1350;
            double cp = Math.cos(headPitch);
            double sp = Math.sin(headPitch);
            double y1 = dy * cp - dz * sp;
            double z1 = dy * sp + dz * cp;
            double cy = Math.cos(headYaw);
            double sy = Math.sin(headYaw);
            double x2 = dx * cy + z1 * sy;
            double z2 = -dx * sy + z1 * cy;
            x = NECK.field_1352 + x2;
            y = NECK.field_1351 + y1;
            z = NECK.field_1350 + z2;
        }
        double ly = y - LEAN_PIVOT;
        double cl = Math.cos(lean);
        double sl = Math.sin(lean);
        double y3 = LEAN_PIVOT + ly * cl - z * sl;
        double z3 = ly * sl + z * cl;
        // Hover is added before scaling, so scale also scales the hover height.
        y3 += hover;
        x *= scale;
        y3 *= scale;
        z3 *= scale;
        // Rotates local x/z by the body yaw into world-aligned x/z.
        double wx = x * -cosYaw + z3 * -sinYaw;
        double wz = x * -sinYaw + z3 * cosYaw;
        class_243 out = new class_243(wx, y3, wz);
        // Example: velocity x 0.1 with trail 1 shifts the point 0.16 blocks back along x.
        if (trail > 0.0) {
            // Trailing points lag behind the movement.
            out = out.method_1023(velocity.field_1352 * 1.6 * trail, 0.0, velocity.field_1350 * 1.6 * trail);
        }
        return out;
    }

    public class_243 offset(class_243 local, boolean head, double trail) {
        return offset(local.field_1352, local.field_1351, local.field_1350, head, trail);
    }

    public class_243 world(class_243 local, boolean head, double trail) {
        return base.method_1019(offset(local, head, trail));
    }

    /** Local arm point from shoulder (t = 0) to hand (t = 1); the hand blends from idle to reaching with the cast. */
    public class_243 armLocal(boolean left, double t) {
        double side = left ? -1.0 : 1.0;
        // The 1.7 phase offset keeps the two arms bobbing out of step.
        double phase = left ? 1.7 : 0.0;
        class_243 shoulder = new class_243(side * 0.34, 1.3, 0.0);
        // Idle: arms hanging loosely, bobbing subtly.
        class_243 idle = new class_243(
                side * 0.50,
                0.84 + 0.03 * Math.sin(age * 0.1 + phase),
                0.06 + 0.04 * Math.sin(age * 0.08 + phase));
        class_243 reach = new class_243(side * 0.20, 1.24, 0.64);
        // The hand moves linearly from idle to reach with cast: halfway at 0.5.
        class_243 hand = idle.method_35590(reach, cast);
        class_243 p = shoulder.method_35590(hand, t);
        // Sideways bulge of 0.06 at mid-arm (t = 0.5), zero at the shoulder and hand.
        return p.method_1031(side * 0.06 * Math.sin(Math.PI * t), 0.0, 0.0);
    }

    /** Local point on the spinning vortex funnel, from the top (t = 0) to the tip (t = 1). */
    public class_243 vortexLocal(double t, double phase) {
        double y = class_3532.method_16436(t, VORTEX_TOP, VORTEX_BOTTOM);
        double r = class_3532.method_16436(t, VORTEX_TOP_RADIUS, VORTEX_BOTTOM_RADIUS);
        // t * 4π winds the funnel two full turns from top to tip.
        double angle = phase + t * Math.PI * 4.0 + age * VORTEX_SPIN;
        return new class_243(Math.cos(angle) * r, y, Math.sin(angle) * r);
    }

    /**
     * Hands and tip use trail 1.0 and lag behind motion. Core, head and shoulders do not.
     */
    public class_243 anchor(Anchor anchor) {
        return switch (anchor) {
            case CORE -> world(CORE, false, 0.0);
            case HEAD -> world(HEAD_CENTER, true, 0.0);
            case HAND_LEFT -> world(armLocal(true, 1.0), false, 1.0);
            case HAND_RIGHT -> world(armLocal(false, 1.0), false, 1.0);
            case SHOULDER_LEFT -> world(armLocal(true, 0.0), false, 0.0);
            case SHOULDER_RIGHT -> world(armLocal(false, 0.0), false, 0.0);
            case TIP -> world(vortexLocal(1.0, 0.0), false, 1.0);
        };
    }

    /** The end points of the two eye slits in world coordinates, two per slit. */
    public class_243[] eyes() {
        class_243[] eyes = new class_243[4];
        // Two slits 0.07 wide, from -0.105 to -0.035 and from 0.035 to 0.105.
        double[] xs = {-0.105, -0.035, 0.035, 0.105};
        for (int i = 0; i < 4; i++) {
            eyes[i] = world(new class_243(xs[i], 1.58, 0.19), true, 0.0);
        }
        return eyes;
    }

    /** Up direction of the (turned) head for the eye slits. */
    public class_243 eyeUp() {
        // The difference of two offsets cancels hover and keeps only head turn, lean and body
        // rotation.
        class_243 up = offset(0.0, 1.78, 0.19, true, 0.0).method_1020(offset(0.0, 1.58, 0.19, true, 0.0));
        // Falls back to straight up when the difference is near zero, for example at scale 0.
        return up.method_1027() < 1.0E-8 ? new class_243(0.0, 1.0, 0.0) : up.method_1029();
    }
}
