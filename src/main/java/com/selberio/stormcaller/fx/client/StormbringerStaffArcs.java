package com.selberio.stormcaller.fx.client;

import com.selberio.stormcaller.client.ShaderCompat;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5819;
import net.minecraft.class_811;
import net.minecraft.class_8251;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Small arcs that jump at the crystal of the Stormbringer Staff now and then
 * while it is held. The schedule derives from the world time and the staff
 * instance alone, so no state is kept between frames.
 *
 * <p>Every {@link #WINDOW} ticks hold one burst, which starts at a slot derived
 * per window, so the bursts never come at a fixed rhythm. How many paths a
 * burst has and how long it lasts are derived per window as well, and the
 * jitter of the paths derives from the tick of the burst, so a lingering flash
 * shows a different shape every tick.
 *
 * <p>Nothing is drawn during a shadow pass or when the crystal is farther than
 * {@link #MAX_DISTANCE} from the camera.
 */
public final class StormbringerStaffArcs {

    // Same glow colour the crystal shader gives the crystal element.
    private static final int GLOW_R = 0x6A;
    private static final int GLOW_G = 0xE6;
    private static final int GLOW_B = 0xFF;

    // One burst every WINDOW ticks.
    private static final int WINDOW = 40;

    private static final double MAX_DISTANCE = 48.0;

    private StormbringerStaffArcs() {
    }

    /** True when the context is a first or third person hand. */
    public static boolean isHand(class_811 context) {
        return context == class_811.field_4322
            || context == class_811.field_4321
            || context == class_811.field_4320
            || context == class_811.field_4323;
    }

    public static void render(class_1799 stack, class_811 context,
                              class_4587 pose, class_4597 buffer) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || ShaderCompat.renderingShadowPass()
            || RenderSystem.getVertexSorting() == class_8251.field_43361) {
            return;
        }
        arcs(stack, context, pose, buffer, mc.field_1687.method_8510());
    }

    private static void arcs(class_1799 stack, class_811 context, class_4587 pose,
                             class_4597 buffer, long gameTime) {
        // Distinct stack objects usually have different identity hashes, so each staff instance
        // gets its own schedule. An equal copy of the stack does not share it.
        long identity = System.identityHashCode(stack);
        long seed = identity * 0x9E3779B97F4A7C15L;
        // Shift per staff instance: not every staff starts a window at once.
        long shifted = gameTime + Math.floorMod(seed >>> 17, WINDOW);
        // WINDOW must stay above 19. The start then lies between 5 and WINDOW - 15, and the last
        // burst tick is at most WINDOW - 11, so a burst never runs into the next window. With 40:
        // start 5 to 25, last tick 29.
        long window = Math.floorDiv(shifted, WINDOW);
        long burst = mix(seed ^ window);
        // The burst starts at a slot inside the window.
        int start = 5 + Math.floorMod(burst, WINDOW - 19);
        // Three to five ticks per burst.
        int duration = 3 + Math.floorMod(burst >>> 12, 3);
        // Position inside the window, 0 to 39. Example: shifted 93 gives window 2 and position 13.
        // With start 10 and duration 4, tick is 3, the last and fainter one.
        int tick = (int) (shifted - window * WINDOW) - start;
        if (tick < 0 || tick >= duration) {
            return;
        }
        // The crystal relative to the camera; too far away draws nothing.
        Matrix4f handMatrix = pose.method_23760().method_23761();
        Vector3f local = handMatrix.transformPosition(0.5f, 0.85f, 0.5f, new Vector3f());
        // Compared squared, against 48 * 48 = 2304, so no square root is needed.
        if (local.lengthSquared() > MAX_DISTANCE * MAX_DISTANCE) {
            return;
        }

        // The camera sits at the origin of the pose space, so the inverse gives its position in
        // the space of the hand.
        Vector3f camera = new Matrix4f(handMatrix).invert()
            .transformPosition(0.0f, 0.0f, 0.0f, new Vector3f());
        // cameraPosition and the translation below cancel out: a point p given relative to the
        // camera lands where handMatrix puts p + camera.
        class_243 cameraPosition = new class_243(camera.x, camera.y, camera.z);
        // Arc points are given relative to the camera.
        Matrix4f model = new Matrix4f(handMatrix).translate(camera);

        boolean firstPerson = context.method_29998();
        // Fainter on the last tick of the burst.
        float alpha = (firstPerson ? 0.60f : 0.95f) * (tick == duration - 1 ? 0.55f : 1.0f);
        float scale = firstPerson ? 0.75f : 1.0f;

        // Seeded with burst alone, so one or two paths hold for the whole burst; 30 % of bursts
        // get two.
        class_5819 forks = class_5819.method_43049(burst);
        int paths = forks.method_43057() < 0.30f ? 2 : 1;
        class_4588 consumer = buffer.getBuffer(FxRenderTypes.ARC);
        for (int i = 0; i < paths; i++) {
            // The path depends on the burst and again, separately, on the tick:
            // a lingering flash never repeats itself.
            class_5819 path = class_5819.method_43049(mix(burst + 31L * i));
            class_5819 jitter = class_5819.method_43049(mix(burst + 31L * i + 7919L * tick));
            class_243[] ends = endpoints(path);
            List<class_243> points = ArcGeometry.jagged(ends[0], ends[1],
                0.35f, 0.075f * 0.25f, 0.055f * 0.25f, 6, jitter);
            ArcGeometry.strip(consumer, model, cameraPosition, points,
                0.01f * scale, 0.03875f * scale, alpha, false, GLOW_R, GLOW_G, GLOW_B);
        }
    }

    /**
     * The order of the random draws fixes every shape for a seed, and reordering them changes all
     * paths. Lane 4 (one in five) starts at the tip, lanes 0 and 1 end at the crown, and lanes 2
     * and 3 end lower.
     */
    private static class_243[] endpoints(class_5819 random) {
        // Endpoints in pixel units around the crystal.
        boolean right = random.method_43056();
        double side = right ? 1.0 : -1.0;
        double depth = random.method_43056() ? 8.75 : 7.25;
        int lane = random.method_43048(5);

        class_243 from;
        class_243 to;
        if (lane == 4) {
            // From the tip.
            from = new class_243(8.0 + side * 0.15, 16.0, 8.0);
            to = new class_243(8.0 + side * 1.9, 15.0, depth);
        } else {
            double y = 12.7 + random.method_43058() * 2.0;
            from = new class_243(8.0 + side * 0.75, y, 7.6 + random.method_43058() * 0.8);
            if (lane < 2) {
                // Up to the crown.
                to = new class_243(8.0 + side * 1.0, 14.35 + random.method_43058() * 0.55, depth);
            } else {
                to = new class_243(8.0 + side * 1.5, 12.85 + random.method_43058() * 1.05, depth);
            }
        }
        // Pixels to block units.
        return new class_243[] {from.method_1021(0.0625), to.method_1021(0.0625)};
    }

    /**
     * Each step is a xorshift or a multiplication by an odd constant, so distinct inputs always
     * give distinct outputs.
     */
    private static long mix(long value) {
        value = (value ^ (value >>> 30)) * -4658895280553007687L;
        value = (value ^ (value >>> 27)) * -7723592293110705685L;
        return value ^ (value >>> 31);
    }
}
