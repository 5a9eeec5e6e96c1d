package com.selberio.stormcaller.fx.client;

import com.selberio.stormcaller.entity.BallLightningEntity;
import com.selberio.stormcaller.fx.ArcStyle;
import com.selberio.stormcaller.fx.BallFxPayload;
import com.selberio.stormcaller.fx.FxPayload;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_7923;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * All ball-lightning presentation, client-side: a small plasma sphere of jagged surface arcs with blue glints, ambient sparks, burst effects on zap/discharge/spawn/pop, and a crackle loop that
 * follows the ball.
 */
public final class BallLightningFx {

    /** Ambient sparks are emitted and the ball is rendered only within this many blocks of the camera. */
    private static final double MAX_DISTANCE = 96;

    // Plasma sphere shape, sized for a small orb.
    private static final float RADIUS = 0.4f;

    /**
     * Per frame; halved under the reduced setting.
     */
    private static final int SURFACE_ARCS = 10;

    private static final int GLINTS = 4;

    /** ticks over which a fresh ball grows in. */
    private static final int GROW_TICKS = 4;

    /**
     * Expected sparks per tick: 0.45 normally, 0.225 reduced, doubled while fading.
     */
    private static final float SPARK_RATE = 0.45f;

    private static final class_2960 CRACKLE = class_2960.method_60654("spell_engine:generic_lightning_casting");

    /**
     * Unseeded and used only for ambient sparks; payload bursts and rendering use seeded
     * generators.
     */
    private static final class_5819 RANDOM = class_5819.method_43047();

    /**
     * Entity ids that already have a crackle loop. Pruned by endTick and emptied by clear.
     */
    private static final Set<Integer> SOUNDING = new HashSet<>();

    private BallLightningFx() {}

    /**
     * A ball still present afterwards gets a new loop on its next tick.
     */
    static void clear() {
        SOUNDING.clear();
    }

    static final int BLUE_R = 0x5F, BLUE_G = 0xA8, BLUE_B = 0xFF;

    // === Payload events ============================================

    static void accept(BallFxPayload payload) {
        class_638 world = class_310.method_1551().field_1687;
        if (world == null) return;
        // The same payload seed always reproduces the same burst.
        class_5819 rng = class_5819.method_43049(payload.seed());
        class_243 at = payload.pos();
        // Resolve the target once for every kind that arcs at it; without a target, arcs end at the ball's position.
        class_1297 target = payload.targetId() >= 0 ? world.method_8469(payload.targetId()) : null;
        // Aims at 60% of the target's height. An unresolved target id also falls back to the
        // ball's position.
        class_243 targetPoint = target != null ? target.method_19538().method_1031(0, target.method_17682() * 0.6, 0) : at;
        switch (payload.kind()) {
            case ZAP -> {
                FxClient.addEntityArc(payload.ballId(), at, payload.targetId(), targetPoint, 0.6f, 0.075f, 0.38f, 6, 1, payload.seed());
                FxClient.addFlashAt(targetPoint, 0.55f, rng);
                for (int i = 0; i < 2; i++)
                    freeArc(targetPoint, 0.5, 0.4, rng, ArcStyle.CHAIN, 0.8f);
            }
            case DISCHARGE -> {
                FxClient.addEntityArc(payload.ballId(), at, payload.targetId(), targetPoint, 0.5f, 0.1f, 0.55f, 8, 2, payload.seed());
                FxClient.addFlashAt(targetPoint, 1.5f, rng);
                for (int i = 0; i < 5; i++)
                    freeArc(targetPoint, 0.8, 0.7, rng, ArcStyle.STRONG, 0.7f);
                for (int i = 0; i < 10; i++)
                    FxClient.addSpark(targetPoint, randomDir(rng).method_1021(0.12 + rng.method_43058() * 0.15), 7, 0.22f);
            }
            case SPAWN -> {
                FxClient.addFlashAt(at, 0.8f, rng);
                for (int i = 0; i < 3; i++)
                    freeArc(at, 0.6, 0.4, rng, ArcStyle.CHAIN, 0.8f);
            }
            case POP -> {
                FxClient.addFlashAt(at, 1.3f, rng);
                // Only the ring checks the arcs setting here; the other POP effects are added
                // regardless.
                if (StormcallerClientConfig.arcsEnabled())
                    FxClient.local(new FxPayload(FxPayload.Kind.RING, at, at, 0, 1.1f, 0, rng.method_43054()));
                for (int i = 0; i < 8; i++) {
                    class_243 dir = randomDir(rng);
                    // Arcs start 0.2 out from the center and reach 0.7 to 1.3.
                    freeArc(at.method_1019(dir.method_1021(0.2f)), at.method_1019(dir.method_1021(0.7 + rng.method_43058() * 0.6)), rng, ArcStyle.CHAIN, 0.9f);
                }
                for (int i = 0; i < 12; i++)
                    FxClient.addSpark(at, randomDir(rng).method_1021(0.1 + rng.method_43058() * 0.12), 8, 0.18f);
            }
            default -> {
            }
        }
    }

    private static void freeArc(class_243 from, class_243 to, class_5819 rng, ArcStyle style, float scale) {
        FxClient.addFreeArc(from, to, style, scale, rng.method_43054());
    }

    /** Convenience: arc from {@code at} toward a random direction at a reach of {@code reach} plus up to {@code spread}. */
    private static void freeArc(class_243 at, double reach, double spread, class_5819 rng, ArcStyle style, float scale) {
        freeArc(at, at.method_1019(randomDir(rng).method_1021(reach + rng.method_43058() * spread)), rng, style, scale);
    }

    private static class_243 randomDir(class_5819 rng) {
        return new class_243(rng.method_43059(), rng.method_43059(), rng.method_43059()).method_1029();
    }

    // === Per-tick ===========================================

    static void tick(BallLightningEntity ball, double distance) {
        if (ball.method_31481()) return;
        // Start one crackle loop per ball.
        if (SOUNDING.add(ball.method_5628())) {
            class_3414 sound = class_7923.field_41172.method_10223(CRACKLE);
            // An unregistered sound leaves the id in SOUNDING, so the lookup is not retried every
            // tick.
            if (sound != null)
                class_310.method_1551().method_1483().method_4873(new CrackleSound(ball, sound));
        }
        if (distance > MAX_DISTANCE || !StormcallerClientConfig.arcsEnabled()) return;
        // Fractional spark rate: one chance per whole unit of rate, doubled while the ball fades.
        float rate = SPARK_RATE * (StormcallerClientConfig.reduced() ? 0.5f : 1) * (ball.fadeAge() >= 0 ? 2 : 1);
        // One roll per whole unit of rate: 0.9 is a single 90% chance, and 1.5 would be one
        // certain spark plus a 50% chance.
        while (rate > 0) {
            if (RANDOM.method_43057() < rate) {
                class_243 dir = randomDir(RANDOM);
                class_243 center = ball.center();
                // Uses the full RADIUS, not the grown or shrunk render radius.
                FxClient.addSpark(center.method_1019(dir.method_1021(RADIUS * 1.05)), dir.method_1021(0.05 + RANDOM.method_43058() * 0.07),
                    5 + RANDOM.method_43048(3), 0.12f);
            }
            rate -= 1;
        }
    }

    /** Forgets crackle loops whose ball is gone or removed. */
    static void endTick(class_638 level) {
        if (SOUNDING.isEmpty()) return;
        SOUNDING.removeIf(id -> {
            class_1297 e = level.method_8469(id);
            // Also drops ids now held by an entity that is not a ball.
            return !(e instanceof BallLightningEntity b) || b.method_31481();
        });
    }

    // === Rendering =================

    static boolean visible(BallLightningEntity ball, class_243 cam) {
        // Squared distance against MAX_DISTANCE squared, without a square root; measured from the
        // entity position, not the center.
        return !ball.method_31481() && ball.method_19538().method_1025(cam) < MAX_DISTANCE * MAX_DISTANCE;
    }

    /**
     * Vertex pass: glow discs, jagged surface arcs, an occasional outward arc and thin blue glints. The ball grows in over {@code GROW_TICKS} and shrinks with a brighter flare while fading;
     * everything dims when the camera is very close.
     */
    static void render(class_4588 vc, Matrix4f m, class_243 cam, Vector3f left, Vector3f up, BallLightningEntity ball, float pt) {
        // Interpolated between last and current tick positions and lifted to half the height.
        class_243 center = new class_243(
            class_3532.method_16436(pt, ball.field_6014, ball.method_23317()),
            class_3532.method_16436(pt, ball.field_6036, ball.method_23318()) + ball.method_17682() * 0.5,
            class_3532.method_16436(pt, ball.field_5969, ball.method_23321()));
        float age = ball.field_6012 + pt;
        // A floor of 0.3, reaching full size after 4 ticks; age 2 gives 0.5.
        float grow = class_3532.method_15363(age / GROW_TICKS, 0.3f, 1);
        float crumble = 0;
        int fade = ball.fadeAge();
        if (fade >= 0) {
            // The fade lasts 6 ticks; at t = 0.5, size is times 0.625 and crumble is 0.5, so the
            // flare is strongest at the start of the fade.
            float t = class_3532.method_15363((fade + pt) / 6.0f, 0, 1);
            grow *= 1 - 0.75f * t; // shrink to a quarter over the fade
            crumble = 1 - t;
        }
        // Full alpha from 1.7 blocks out, bottoming at 0.25 when the camera is 0.8 blocks or
        // closer.
        float alpha = (float) class_3532.method_15350((center.method_1022(cam) - 0.5) / 1.2, 0.25, 1);
        boolean reduced = StormcallerClientConfig.reduced();
        // The player's hide-flash option dims the outer halo.
        boolean hideFlash = class_310.method_1551().field_1690.method_41784().method_41753();
        float r = RADIUS * grow;
        // Deterministic per tick: seeded by entity id and age.
        class_5819 rng = class_5819.method_43049(ball.method_5628() * 7919L + ball.field_6012);
        // Size flicker between 0.88 and 1.12.
        float flick = 0.88f + rng.method_43057() * 0.24f;
        // Up to twice as bright at the start of a fade.
        float halo = (hideFlash ? 0.25f : 0.4f) * alpha * (1 + crumble);
        ArcGeometry.flash(vc, m, cam, center, left, up, r * 1.7f * flick, halo);
        ArcGeometry.flash(vc, m, cam, center, left, up, r * 0.85f * flick, alpha * (0.95f + 0.3f * crumble));
        // Surface arcs over the sphere.
        int arcs = reduced ? SURFACE_ARCS / 2 : SURFACE_ARCS;
        float arcScale = reduced ? 0.7f : 1;
        for (int i = 0; i < arcs; i++) {
            ArrayList<class_243> arc = surfaceArc(center, r, rng);
            ArcGeometry.strip(vc, m, cam, arc, 0.022f * arcScale, 0.11f * arcScale, alpha * (0.65f + rng.method_43057() * 0.35f), false);
        }
        // Occasional jagged arc reaching out from the surface.
        if (rng.method_43057() < (reduced ? 0.3f : 0.55f)) {
            class_243 dir = randomDir(rng);
            class_243 p0 = center.method_1019(dir.method_1021(r * 0.9));
            // The direction is bent by half a random unit vector and renormalized; the tip reaches
            // r + 0.35 to r + 0.8 from the center.
            class_243 p1 = center.method_1019(dir.method_1019(randomDir(rng).method_1021(0.5)).method_1029().method_1021(r + 0.35 + rng.method_43058() * 0.45));
            List<class_243> bolt = ArcGeometry.jagged(p0, p1, 0.25f, 0.12f, 0.1f, 8, rng);
            ArcGeometry.strip(vc, m, cam, bolt, 0.025f * arcScale, 0.13f * arcScale, alpha * 0.9f, true);
        }
        // Glints: short blue line strips just outside the surface, tangent to it.
        for (int i = 0; i < GLINTS; i++) {
            class_243 dir = randomDir(rng);
            class_243 base = center.method_1019(dir.method_1021(r * (1.02 + rng.method_43058() * 0.3)));
            // Perpendicular to the radius, so the glint lies tangent to the sphere; its
            // half-length is 0.05 to 0.12.
            class_243 along = dir.method_1036(randomDir(rng)).method_1029().method_1021(0.05 + rng.method_43058() * 0.07);
            ArcGeometry.strip(vc, m, cam, List.of(base.method_1020(along), base.method_1019(along)), 0.016f, 0.09f, alpha * 0.9f, false, BLUE_R, BLUE_G, BLUE_B);
        }
    }

    /** An arc of 6 points along a great-circle path on the sphere; interior points are radially jittered and wobbled off the plane. */
    private static ArrayList<class_243> surfaceArc(class_243 center, float r, class_5819 rng) {
        class_243 start = randomDir(rng);
        class_243 axis = start.method_1036(randomDir(rng));
        // A second direction nearly parallel to start leaves no plane, so up is used instead.
        if (axis.method_1027() < 1e-6)
            axis = start.method_1036(new class_243(0, 1, 0));
        axis = axis.method_1029();
        // Unit length and perpendicular to start, since axis and start are perpendicular unit
        // vectors.
        class_243 side = axis.method_1036(start);
        // Between 40 and 110 degrees of arc.
        double span = Math.toRadians(40 + rng.method_43058() * 70);
        final int n = 6;
        ArrayList<class_243> points = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            double angle = span * i / (n - 1);
            class_243 dir = start.method_1021(Math.cos(angle)).method_1019(side.method_1021(Math.sin(angle)));
            // Endpoints stay exactly at 0.95r and in the plane. Interior points sit at 0.95r to
            // 1.12r and up to 0.12r off the plane.
            double edge = (i == 0 || i == n - 1) ? 0 : 1;
            points.add(center.method_1019(dir.method_1021(r * (0.95 + rng.method_43058() * 0.17 * edge)))
                .method_1019(axis.method_1021((rng.method_43058() * 2 - 1) * r * 0.12 * edge)));
        }
        return points;
    }

    /** Looping crackle that follows the ball, fades out with it and stops once it is removed. */
    private static final class CrackleSound extends class_1101 {

        private final BallLightningEntity ball;

        CrackleSound(BallLightningEntity ball, class_3414 event) {
            super(event, class_3419.field_15248, class_1113.method_43221());
            this.ball = ball;
            field_5446 = true; // loop continuously
            field_5451 = 0;
            field_5442 = 0.22f; // quiet hiss
            field_5441 = 1.35f;
            field_5439 = ball.method_23317();
            field_5450 = ball.method_23318() + ball.method_17682() * 0.5;
            field_5449 = ball.method_23321();
        }

        @Override
        public void method_16896() {
            // Without this the looping sound would keep playing after the ball is gone.
            if (ball.method_31481()) {
                method_24876();
                return;
            }
            field_5439 = ball.method_23317();
            field_5450 = ball.method_23318() + ball.method_17682() * 0.5;
            field_5449 = ball.method_23321();
            int fade = ball.fadeAge();
            // Falls linearly to silence over the same 6 ticks as the visual fade; fade 3 gives
            // 0.11.
            if (fade >= 0)
                field_5442 = 0.22f * class_3532.method_15363(1 - fade / 6.0f, 0, 1);
        }
    }
}
