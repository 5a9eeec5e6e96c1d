package com.selberio.stormcaller.fx.client;

import com.selberio.stormcaller.entity.StormCloudEntity;
import com.selberio.stormcaller.fx.ArcStyle;
import com.selberio.stormcaller.fx.FxPayload;

import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5819;
import net.minecraft.class_638;

/**
 * Client-side life of the storm cloud: arcs starting inside a cloud make it
 * glow, and the cloud shows its own inner activity — short chain arcs inside
 * the mass plus the occasional bolt dropping out of it onto the ground. All
 * of it is skipped beyond a maximum distance from the camera.
 */
public final class StormCloudFx {
    /** Per-tick chance of an inner arc, scaled by the cloud's rate. */
    private static final float CLOUD_ARC_RATE = 0.22f;
    /** Per-tick chance of a ground bolt, scaled by the cloud's rate. */
    private static final float GROUND_BOLT_RATE = 0.028571429f;
    /** Beyond this distance from the camera the cloud draws nothing. */
    private static final double MAX_DISTANCE = 128;
    /**
     * This is the glow range passed to PuffGlows for arcs that start inside a cloud.
     */
    private static final float GLOW_RANGE = 3.2f;
    private static final class_5819 RANDOM = class_5819.method_43047();

    private StormCloudFx() {}

    /** Makes every storm cloud that holds the arc's start point glow there. */
    static void onArc(class_243 from) {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) return;
        // The box only narrows the search. inside() makes the actual decision.
        var box = new class_238(from, from).method_1009(10, 9, 10);
        for (var cloud : level.method_18467(StormCloudEntity.class, box)) {
            // The margin of 1.0 also accepts points up to one block outside the radius.
            if (inside(cloud, from, 1.0)) {
                PuffGlows.add(cloud.method_5628(), from, 1.0f, GLOW_RANGE);
            }
        }
    }

    /** Horizontal inside the dome's footprint (margin widens the tolerance so
     *  an arc ending exactly at the perimeter still counts), vertically within
     *  the base band the arcs are drawn in. */
    private static boolean inside(StormCloudEntity cloud, class_243 p, double margin) {
        var c = cloud.method_19538();
        double dx = p.field_1352 - c.field_1352;
        double dz = p.field_1350 - c.field_1350;
        double radius = cloud.radius() + margin;
        double dy = p.field_1351 - c.field_1351;
        double base = cloud.cloudBase();
        // The vertical band runs from base − 0.8 to base + 2.1 relative to the entity position.
        return dx * dx + dz * dz <= radius * radius
                && dy >= base - 0.8 && dy <= base + StormCloudEntity.THICKNESS + 0.6;
    }

    static void tickCloud(StormCloudEntity cloud, double distanceToCamera) {
        if (distanceToCamera > MAX_DISTANCE || cloud.method_31481()) {
            return;
        }
        float r = cloud.radius();
        // Near-zero radii are skipped, which also avoids a degenerate rate.
        if (r <= 0.1f) return;
        // Example: r = 8 gives 64/16 = 4, so the arc chance is 0.88 per tick. r = 2 gives 0.25,
        // which is raised to 0.5. Above about r = 8.5 an arc appears every tick.
        float rate = Math.max(0.5f, r * r / 16f)
                * (StormcallerClientConfig.reduced() ? 0.5f : 1f);
        // Despawning clouds keep 40% of the rate. This stacks with the reduced-effects halving.
        if (cloud.isDespawning()) rate *= 0.4f;
        var c = cloud.method_19538();
        double base = cloud.cloudBase();
        if (RANDOM.method_43057() < CLOUD_ARC_RATE * rate) {
            // Short inner arc from a point inside the cloud.
            var start = pointInCloud(c, r * 0.85, base);
            double ang = RANDOM.method_43058() * Math.PI * 2;
            double len = 1.2 + RANDOM.method_43058() * 1.8;
            var end = start.method_1031(Math.cos(ang) * len, (RANDOM.method_43058() - 0.5) * 0.6, Math.sin(ang) * len);
            FxClient.local(new FxPayload(FxPayload.Kind.ARC,
                    start, end, ArcStyle.CHAIN.ordinal(), 0.9f, 0, RANDOM.method_43054()));
        }
        // A bolt dropping out of the cloud onto the ground, only while active.
        if (cloud.isActive() && RANDOM.method_43057() < GROUND_BOLT_RATE * rate) {
            groundBolt(cloud, c, r, base);
        }
    }

    /** A bolt from inside the cloud down to the block surface found by a ray,
     *  with a flash at the impact point. A ray that hits nothing, or lands
     *  too close below the start, draws nothing. */
    private static void groundBolt(StormCloudEntity cloud, class_243 c, float r, double base) {
        double ang = RANDOM.method_43058() * Math.PI * 2;
        // Taking the square root spreads the points evenly over the disc area instead of bunching
        // them at the centre.
        double dist = Math.sqrt(RANDOM.method_43058()) * r * 0.85;
        var top = new class_243(c.field_1352 + Math.cos(ang) * dist, c.field_1351 + base + 0.2, c.field_1350 + Math.sin(ang) * dist);
        // The ray reaches only 3 blocks below the entity position. Ground further down counts as a
        // miss.
        var bottom = new class_243(top.field_1352, c.field_1351 - 3, top.field_1350);
        class_3965 hit = cloud.method_37908().method_17742(new class_3959(
                top, bottom, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1347, class_3726.method_16194()));
        if (hit.method_17783() == class_239.class_240.field_1333) return;
        var end = hit.method_17784();
        // This also rejects hits above or just below the start point.
        if (top.field_1351 - end.field_1351 < 1.0) return; // too short a drop to draw a bolt
        var start = top.method_1031((RANDOM.method_43058() - 0.5) * 0.8, 0, (RANDOM.method_43058() - 0.5) * 0.8);
        FxClient.local(new FxPayload(FxPayload.Kind.ARC,
                start, end, ArcStyle.STRIKE.ordinal(), 0.42f, 0, RANDOM.method_43054()));
        FxClient.local(new FxPayload(FxPayload.Kind.FLASH,
                end.method_1031(0, 0.15, 0), end, 0, 0.7f, 0, RANDOM.method_43054()));
    }

    /** A random point inside the cloud's body band. */
    private static class_243 pointInCloud(class_243 c, double radius, double base) {
        double angle = RANDOM.method_43058() * Math.PI * 2;
        // Taking the square root gives an even spread over the disc.
        double dr = Math.sqrt(RANDOM.method_43058()) * radius;
        // The height runs from base + 0.2 to base + 1.1.
        double dy = base + 0.2 + RANDOM.method_43058() * 0.8999999999999999;
        return new class_243(c.field_1352 + Math.cos(angle) * dr, c.field_1351 + dy, c.field_1350 + Math.sin(angle) * dr);
    }
}
