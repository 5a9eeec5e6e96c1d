package com.selberio.stormcaller.fx.client;

import com.selberio.stormcaller.entity.BallLightningEntity;
import com.selberio.stormcaller.entity.StormCloudEntity;
import com.selberio.stormcaller.entity.StormElementalEntity;

import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_638;

/**
 * Drives the client effects of storm clouds, ball lightning and storm
 * elementals, each with its distance to the camera; does nothing while the
 * game is paused.
 */
final class SummonFx {

    private SummonFx() {
    }

    static void tick() {
        class_310 mc = class_310.method_1551();
        class_638 level = mc.field_1687;
        class_1297 camera = mc.method_1560();
        // A missing level, a missing camera entity or a pause also skips the end-of-tick calls.
        if (level == null || camera == null || mc.method_1493()) {
            return;
        }
        for (class_1297 entity : level.method_18112()) {
            if (entity instanceof StormCloudEntity cloud) {
                // Each effect gets the square root of method_5858, a straight distance to the
                // camera.
                StormCloudFx.tickCloud(cloud, Math.sqrt(cloud.method_5858(camera)));
            } else if (entity instanceof BallLightningEntity ball) {
                BallLightningFx.tick(ball, Math.sqrt(ball.method_5858(camera)));
            } else if (entity instanceof StormElementalEntity elemental) {
                ElementalFx.tick(elemental, Math.sqrt(elemental.method_5858(camera)));
            }
        }
        // Runs once per tick, after every entity has had its tick.
        PuffGlows.endTick(level);
        BallLightningFx.endTick(level);
    }
}
