/*
 * Drives the client-side look of storm elementals. tick runs once per tick: it eases the cast
 * blend, fades the core boost, records when despawning starts, and now and then spawns an arc with
 * two PuffGlows points. render draws the pulsing core and the eye slits for elementals that pass
 * visible. Both build an ElementalPose, which interpolates the fields that tick writes.
 */
package com.selberio.stormcaller.fx.client;

import com.selberio.stormcaller.entity.StormElementalEntity;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_5819;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class ElementalFx {
    /** Ticks between arc waves. */
    private static final int INTERVAL = 4;

    private static final int REDUCED_INTERVAL = 6;
    private static final double MAX_DISTANCE = 48.0;
    private static final double RENDER_DISTANCE = 96.0;
    // Per-tick blend rate toward the cast pose.
    private static final float CAST_SPEED = 0.3F;
    /**
     * From 1.0 the boost drops to 0.04 after eight ticks and to 0 on the ninth.
     */
    private static final float CORE_FADE = 0.12F;
    private static final float GLOW_RANGE = 0.45F;
    /**
     * An entry is drawn uniformly by index, so repeated entries weight the choice: the tip and
     * each hand come up 2 times in 9, the head and each shoulder 1 time in 9.
     */
    private static final ElementalPose.Anchor[] TARGETS = {
            ElementalPose.Anchor.HEAD,
            ElementalPose.Anchor.HAND_LEFT,
            ElementalPose.Anchor.HAND_RIGHT,
            ElementalPose.Anchor.TIP,
            ElementalPose.Anchor.TIP,
            ElementalPose.Anchor.SHOULDER_LEFT,
            ElementalPose.Anchor.SHOULDER_RIGHT,
            ElementalPose.Anchor.HAND_LEFT,
            ElementalPose.Anchor.HAND_RIGHT
    };
    private static final class_5819 RANDOM = class_5819.method_43047();

    private ElementalFx() {
    }

    /**
     * Cast blend & fading core, plus the arc cadence: the blend and core state are refreshed
     * every tick, the arcs only for visible elementals within range.
     */
    static void tick(StormElementalEntity elemental, double distanceToCamera) {
        boolean casting = elemental.spellCastAnimationState.method_41327()
                || elemental.spellReleaseAnimationState.method_41327();
        // Saved before the update so ElementalPose can interpolate between the two values.
        elemental.clientCastPrev = elemental.clientCast;
        // Closes 30% of the remaining gap each tick: from 0 while casting it goes 0.3, 0.51, 0.657
        // and approaches 1.
        elemental.clientCast += ((casting ? 1.0F : 0.0F) - elemental.clientCast) * CAST_SPEED;

        elemental.clientCoreBoostPrev = elemental.clientCoreBoost;
        elemental.clientCoreBoost = Math.max(0.0F, elemental.clientCoreBoost - CORE_FADE);
        if (elemental.spellReleaseAnimationState.method_41327()) {
            // The flag makes the charge fire once per release, and it clears when the release
            // animation stops.
            if (!elemental.clientReleaseSeen) {
                // Each release freshly charges the eyes and core.
                elemental.clientReleaseSeen = true;
                elemental.clientCoreBoost = 1.0F;
                elemental.clientCoreBoostPrev = 1.0F;
            }
        } else {
            elemental.clientReleaseSeen = false;
        }
        // A negative value means unset, so only the first despawning tick stores the age.
        if (elemental.isDespawning() && elemental.clientDespawnStart < 0) {
            elemental.clientDespawnStart = elemental.field_6012;
        }

        if (elemental.method_5767() || elemental.method_31481() || distanceToCamera > MAX_DISTANCE) {
            return;
        }
        ElementalPose pose = ElementalPose.of(elemental, 0.0F);
        // With 20-tick fades this skips the first 12 ticks of spawning and anything past 10 ticks
        // of vanishing.
        if (pose.appear < 0.6F || pose.vanish > 0.5F) {
            // Appearing & vanishing elementals stay unelectrified.
            return;
        }
        int interval = StormcallerClientConfig.reduced() ? REDUCED_INTERVAL : INTERVAL;
        // The id offset staggers elementals onto different ticks, and floorMod keeps the phase
        // non-negative.
        int phase = Math.floorMod(elemental.field_6012 + elemental.method_5628() * 3, interval);
        boolean main = phase == 0;
        // An optional second wave halfway through the interval, at phase 2 of 4 or 3 of 6, with a
        // 35% chance.
        boolean extra = phase == interval / 2 && RANDOM.method_43057() < 0.35F;
        if (!(main || extra)) {
            return;
        }
        ElementalPose.Anchor target = TARGETS[RANDOM.method_43048(TARGETS.length)];
        FxClient.addElementalArc(elemental, target, 1.0F, 1.1F, RANDOM);
        // Glows at the core (strength 0.6) and at the target (strength 1.0) are keyed by entity
        // id, and PuffGlows fades them out.
        if (StormcallerClientConfig.arcsEnabled()) {
            // Both arc ends light up nearby.
            PuffGlows.add(elemental.method_5628(), pose.anchor(ElementalPose.Anchor.CORE),
                    0.6F, GLOW_RANGE);
            PuffGlows.add(elemental.method_5628(), pose.anchor(target), 1.0F, GLOW_RANGE);
        }
    }

    static boolean visible(StormElementalEntity elemental, class_243 cam) {
        return !elemental.method_5767()
                && !elemental.method_31481()
                && elemental.method_19538().method_1025(cam) < RENDER_DISTANCE * RENDER_DISTANCE;
    }

    static void render(class_4588 vc, Matrix4f matrix, class_243 cam, Vector3f left, Vector3f up,
                       StormElementalEntity elemental, float partialTick) {
        ElementalPose pose = ElementalPose.of(elemental, partialTick);
        // presence falls to 0 during either fade; for example, appear 0.5 with vanish 0.2 gives
        // 0.4.
        float presence = pose.appear * (1.0F - pose.vanish);
        if (presence <= 0.01F) {
            return;
        }
        boolean reduced = StormcallerClientConfig.reduced();
        boolean hideFlash = class_310.method_1551().field_1690.method_41784().method_41753();
        // Reduced mode keeps 60% of the boost and hideFlash keeps 40%; with both on, 24% is left.
        float boost = pose.coreBoost * (reduced ? 0.6F : 1.0F) * (hideFlash ? 0.4F : 1.0F);

        // Vortex: a shimmering core and slits for the eyes.
        class_243 core = pose.anchor(ElementalPose.Anchor.CORE);
        class_243 dir = cam.method_1020(core);
        double length = dir.method_1033();
        // The guard stops the shift from passing a camera that is very close and avoids dividing
        // by a tiny length; multiplying by 0.3 / length turns dir into a step 0.3 long.
        if (length > 0.4) {
            // Move the core 0.3 blocks toward the camera.
            core = core.method_1019(dir.method_1021(0.3 / length));
        }
        float pulse = 0.5F + 0.5F * class_3532.method_15374(pose.age * 0.12F);
        // pulse runs from 0 to 1, so at full presence the radius spans 0.15 to 0.38, and alpha,
        // which can reach 1.15, is clamped to 1.
        float radius = (0.15F + 0.03F * pulse + 0.2F * boost) * presence;
        float alpha = class_3532.method_15363((0.6F + 0.15F * pulse + 0.4F * boost) * presence, 0.0F, 1.0F);
        ArcGeometry.flash(vc, matrix, cam, core, left, up, radius, alpha);

        class_243[] eyes = pose.eyes();
        class_243 eyeUp = pose.eyeUp();
        float eyeAlpha = 0.95F * presence;
        ArcGeometry.slit(vc, matrix, cam, eyes[0], eyes[1], eyeUp, 0.03F, 0.08F, eyeAlpha);
        ArcGeometry.slit(vc, matrix, cam, eyes[2], eyes[3], eyeUp, 0.03F, 0.08F, eyeAlpha);
    }
}
