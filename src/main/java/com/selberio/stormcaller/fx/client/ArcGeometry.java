package com.selberio.stormcaller.fx.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_5819;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Shared billboard-quad renderer for the effect layer: jagged polyline paths, camera-facing ribbon strips, and glow discs. Points are given in world space and made camera-relative by
 * subtracting {@code cam} at vertex time.
 */
final class ArcGeometry {

    /**
     * Warm tint for glow ribbons and outer discs; core ribbons and inner discs are always pure
     * white.
     */
    static final int GLOW_R = 0xFF;

    static final int GLOW_G = 0xFF;

    static final int GLOW_B = 0x66;

    private ArcGeometry() {}

    /**
     * Jagged path from {@code a} to {@code b}: straight spine, interior points displaced sideways by a length-relative amount (displacement tapers to the endpoints so the path always starts and
     * ends exactly at {@code a} and {@code b}).
     */
    static List<class_243> jagged(class_243 a, class_243 b, float jag, float maxJag, float segmentLen, int maxSegments, class_5819 rng) {
        class_243 span = b.method_1020(a);
        double len = span.method_1033();
        List<class_243> out = new ArrayList<>();
        // Coincident endpoints give no direction to build a sideways frame from, so only the two
        // endpoints are returned, which strip can still draw.
        if (len < 0.0001) {
            out.add(a);
            out.add(b);
            return out;
        }
        class_243 dir = span.method_1021(1 / len);
        // The reference axis must not be parallel to dir or the cross products collapse;
        // near-vertical paths (|y| of at least 0.9) switch to the x axis.
        class_243 ref = Math.abs(dir.field_1351) < 0.9 ? new class_243(0, 1, 0) : new class_243(1, 0, 0);
        // u and v are unit vectors perpendicular to dir and to each other, so the displacements
        // below never move a point along the spine.
        class_243 u = dir.method_1036(ref).method_1029();
        class_243 v = dir.method_1036(u).method_1029();
        // At least 3 segments so there are always interior points. E.g. len 2, segmentLen 0.35:
        // round(5.71) = 6 segments, 7 points.
        int segs = class_3532.method_15340((int) Math.round(len / segmentLen), 3, maxSegments);
        // Proportional to length but capped. E.g. len 2, jag 0.25 gives 0.5, capped to 0.12 when
        // maxJag is 0.12.
        double maxDisp = Math.min(len * jag, maxJag);
        out.add(a);
        for (int i = 1; i < segs; i++) {
            double t = (double) i / segs;
            // sqrt(sin(pi*t)) is 0 at both ends and 1 at the middle, and rises faster near the
            // ends than sin alone. E.g. t = 1/6: sin is 0.5, the factor is about 0.71.
            double amp = maxDisp * Math.sqrt(Math.sin(Math.PI * t));
            double du = (rng.method_43058() * 2 - 1) * amp;
            double dv = (rng.method_43058() * 2 - 1) * amp;
            out.add(a.method_1019(span.method_1021(t)).method_1019(u.method_1021(du)).method_1019(v.method_1021(dv)));
        }
        out.add(b);
        return out;
    }

    /**
     * Short forking sub-arcs off a main bolt path: at 20-70% along the main path, fork off at a large random angle (optionally bent downward), each at 15-30% of the main path's length (at most
     * 5 blocks). Forks are drawn at 1.4x jag. Paths of fewer than 4 points add no branches.
     */
    static List<List<class_243>> branches(List<class_243> main, int count, float jag, float maxJag, boolean steep, class_5819 rng) {
        List<List<class_243>> out = new ArrayList<>();
        int n = main.size();
        // With fewer than 4 points the clamp range 1..n-2 below would hold at most one point.
        if (n < 4 || count <= 0) return out;
        class_243 start = main.get(0);
        class_243 end = main.get(n - 1);
        class_243 span = end.method_1020(start);
        double mainLen = span.method_1033();
        // The frame comes from the straight start-to-end spine, not from the jagged points.
        class_243 dir = span.method_1029();
        class_243 ref = Math.abs(dir.field_1351) < 0.9 ? new class_243(0, 1, 0) : new class_243(1, 0, 0);
        class_243 u = dir.method_1036(ref).method_1029();
        class_243 v = dir.method_1036(u).method_1029();
        for (int k = 0; k < count; k++) {
            // Clamped to 1..n-2 so a fork never starts at an endpoint. E.g. n = 7: int(7*0.2) = 1
            // up to int(7*0.7) = 4.
            int idx = class_3532.method_15340((int) (n * (0.20 + rng.method_43058() * 0.50)), 1, n - 2);
            class_243 origin = main.get(idx);
            // Sideways offsets of up to 1.1 per axis against a unit forward part tilt the fork by
            // up to about 48 degrees in each axis.
            class_243 forkDir = dir.method_1019(u.method_1021((rng.method_43058() * 2 - 1) * 1.1))
                .method_1019(v.method_1021((rng.method_43058() * 2 - 1) * 1.1));
            // Added before normalizing, so it bends the direction downward instead of lengthening
            // the fork.
            if (steep) forkDir = forkDir.method_1031(0, -0.4, 0);
            // E.g. a 20-block main path gives 3 to 6 blocks, which is capped at 5.
            double forkLen = Math.min(mainLen * (0.15 + rng.method_43058() * 0.15), 5.0);
            class_243 tip = origin.method_1019(forkDir.method_1029().method_1021(forkLen));
            out.add(jagged(origin, tip, jag * 1.4f, maxJag * 0.6f, 0.35f, 12, rng));
        }
        return out;
    }

    /** Ribbon along {@code points} with the standard warm glow palette (255/255/102). */
    static void strip(class_4588 vc, Matrix4f m, class_243 cam, List<class_243> points, float coreWidth, float glowWidth, float alpha, boolean taper) {
        strip(vc, m, cam, points, coreWidth, glowWidth, alpha, taper, GLOW_R, GLOW_G, GLOW_B);
    }

    /**
     * Camera-facing ribbon along {@code points}: a colored glow ribbon feathered to transparent edges plus a near-white core ribbon. The side vector is kept continuous along the path (no sign
     * flips). {@code taper} linearly narrows the ribbon from start to tip (width factor 1.0 → 0.25).
     */
    static void strip(class_4588 vc, Matrix4f m, class_243 cam, List<class_243> points, float coreWidth, float glowWidth, float alpha, boolean taper, int gr, int gg, int gb) {
        int n = points.size();
        // Below about 0.003, alphaInt yields 0 for both glow and core, so nothing visible would be
        // drawn. Two points are also needed for the taper divisor n - 1.
        if (n < 2 || alpha <= 0.003f) return;
        class_243[] side = new class_243[n];
        float[] tf = new float[n];
        class_243 prev = null;
        for (int i = 0; i < n; i++) {
            // Central difference for interior points and a one-sided difference at the ends.
            class_243 tangent = points.get(Math.min(i + 1, n - 1)).method_1020(points.get(Math.max(i - 1, 0)));
            class_243 toCam = points.get(i).method_1020(cam);
            class_243 s = tangent.method_1036(toCam);
            double sl = s.method_1033();
            // The side length equals |tangent|*|toCam|*sin(angle), so a ratio under 0.08 means the
            // path runs within about 4.6 degrees of the view line. The first point has no previous
            // side and falls through.
            if (sl < 0.08 * tangent.method_1033() * toCam.method_1033() && prev != null) {
                // Path points almost straight at the camera: carry the previous side instead of an unstable one.
                s = prev;
            } else if (sl < 1e-9) {
                s = new class_243(0, 1, 0);// degenerate: any stable side works
            } else {
                s = s.method_1021(1 / sl);
            }
            if (prev != null && s.method_1026(prev) < 0) s = s.method_1021(-1); // keep continuity: never swap sides
            side[i] = s;
            prev = s;
            // E.g. n = 5: factors 1.0, 0.8125, 0.625, 0.4375, 0.25.
            tf[i] = taper ? 1.0f - 0.75f * i / (n - 1) : 1.0f;
        }
        // E.g. alpha 1 gives glow 140 and core 255.
        int glowA = alphaInt(alpha * 0.55f);
        int coreA = alphaInt(alpha);
        for (int i = 0; i < n - 1; i++) {
            class_243 a0 = points.get(i), a1 = points.get(i + 1);
            // Half widths, because each ribbon extends that far to either side of the spine.
            float g0 = glowWidth * 0.5f * tf[i], g1 = glowWidth * 0.5f * tf[i + 1];
            float c0 = coreWidth * 0.5f * tf[i], c1 = coreWidth * 0.5f * tf[i + 1];
            for (int sign = -1; sign <= 1; sign += 2) {// glow ribbon: one half per side, opaque at the spine, transparent at the edge
                vertex(vc, m, cam, a0.method_1019(side[i].method_1021(sign * g0)), gr, gg, gb, 0);
                vertex(vc, m, cam, a0, gr, gg, gb, glowA);
                vertex(vc, m, cam, a1, gr, gg, gb, glowA);
                vertex(vc, m, cam, a1.method_1019(side[i + 1].method_1021(sign * g1)), gr, gg, gb, 0);
            }
            vertex(vc, m, cam, a0.method_1020(side[i].method_1021(c0)), 0xFF, 0xFF, 0xFF, coreA);// white core ribbon inside the glow
            vertex(vc, m, cam, a0.method_1019(side[i].method_1021(c0)), 0xFF, 0xFF, 0xFF, coreA);
            vertex(vc, m, cam, a1.method_1019(side[i + 1].method_1021(c1)), 0xFF, 0xFF, 0xFF, coreA);
            vertex(vc, m, cam, a1.method_1020(side[i + 1].method_1021(c1)), 0xFF, 0xFF, 0xFF, coreA);
        }
    }

    /** One segment as a glow+core ribbon along a given side vector. */
    static void slit(class_4588 vc, Matrix4f m, class_243 cam, class_243 p0, class_243 p1, class_243 side, float coreWidth, float glowWidth, float alpha) {
        if (alpha <= 0.003f) return;
        int glowA = alphaInt(alpha * 0.55f), coreA = alphaInt(alpha);
        float gw = glowWidth * 0.5f, cw = coreWidth * 0.5f;
        // Widths come out in blocks only if side is unit length.
        for (int s = -1; s <= 1; s += 2) {
            vertex(vc, m, cam, p0.method_1019(side.method_1021(s * gw)), GLOW_R, GLOW_G, GLOW_B, 0);
            vertex(vc, m, cam, p0, GLOW_R, GLOW_G, GLOW_B, glowA);
            vertex(vc, m, cam, p1, GLOW_R, GLOW_G, GLOW_B, glowA);
            vertex(vc, m, cam, p1.method_1019(side.method_1021(s * gw)), GLOW_R, GLOW_G, GLOW_B, 0);
        }
        vertex(vc, m, cam, p0.method_1020(side.method_1021(cw)), 0xFF, 0xFF, 0xFF, coreA);
        vertex(vc, m, cam, p0.method_1019(side.method_1021(cw)), 0xFF, 0xFF, 0xFF, coreA);
        vertex(vc, m, cam, p1.method_1019(side.method_1021(cw)), 0xFF, 0xFF, 0xFF, coreA);
        vertex(vc, m, cam, p1.method_1020(side.method_1021(cw)), 0xFF, 0xFF, 0xFF, coreA);
    }

    /** Billboarded glow disc (soft rim + white-hot middle) around a center. */
    static void flash(class_4588 vc, Matrix4f m, class_243 cam, class_243 c, Vector3f left, Vector3f up, float radius, float alpha) {
        if (alpha <= 0.003f || radius <= 0) return;
        disc(vc, m, cam, c, left, up, radius, GLOW_R, GLOW_G, GLOW_B, alphaInt(alpha * 0.6f));
        // White-hot middle at 40% of the radius and full alpha; the rim disc uses 60% alpha.
        disc(vc, m, cam, c, left, up, radius * 0.4f, 0xFF, 0xFF, 0xFF, alphaInt(alpha));
    }

    private static void disc(class_4588 vc, Matrix4f m, class_243 cam, class_243 c, Vector3f left, Vector3f up, float radius, int r, int g, int b, int centerAlpha) {
        // The center is written twice so each of the 16 wedges is four vertices, like the ribbon
        // quads.
        final int segs = 16;
        for (int i = 0; i < segs; i++) {
            double a0 = 2 * Math.PI * i / segs, a1 = 2 * Math.PI * (i + 1) / segs;
            // left and up span the disc plane; radius is in blocks only if they are unit length.
            class_243 p0 = c.method_1031(left.x() * Math.cos(a0) * radius + up.x() * Math.sin(a0) * radius, left.y() * Math.cos(a0) * radius + up.y() * Math.sin(a0) * radius,
                left.z() * Math.cos(a0) * radius + up.z() * Math.sin(a0) * radius);
            class_243 p1 = c.method_1031(left.x() * Math.cos(a1) * radius + up.x() * Math.sin(a1) * radius, left.y() * Math.cos(a1) * radius + up.y() * Math.sin(a1) * radius,
                left.z() * Math.cos(a1) * radius + up.z() * Math.sin(a1) * radius);
            vertex(vc, m, cam, c, r, g, b, centerAlpha);
            vertex(vc, m, cam, p0, r, g, b, 0);
            vertex(vc, m, cam, p1, r, g, b, 0);
            vertex(vc, m, cam, c, r, g, b, centerAlpha);
        }
    }

    private static void vertex(class_4588 vc, Matrix4f m, class_243 cam, class_243 p, int r, int g, int b, int a) {
        // Positions are made camera-relative before the float cast, which keeps precision far from
        // the world origin.
        vc.method_22918(m, (float) (p.field_1352 - cam.field_1352), (float) (p.field_1351 - cam.field_1351), (float) (p.field_1350 - cam.field_1350))
            .method_1336(r, g, b, a);
    }

    private static int alphaInt(float a) {
        // Clamped so scaled alphas above 1 still map to 255 and negatives to 0.
        return class_3532.method_15340((int) (a * 255f), 0, 255);
    }
}
