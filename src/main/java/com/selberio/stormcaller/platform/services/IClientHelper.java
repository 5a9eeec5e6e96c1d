package com.selberio.stormcaller.platform.services;

import net.minecraft.class_4184;
import net.minecraft.class_4587;

/**
 * Client-side hooks, implemented per mod loader.
 */
public interface IClientHelper {

    /**
     * Runs the action at the end of every client tick.
     */
    void onClientTickEnd(Runnable action);

    /** Fired during level rendering, after the translucent pass. */
    void onLevelRenderAfterTranslucent(LevelRender action);

    /** Fired on the client once the player has joined a world. */
    void onClientLoggingIn(Runnable action);

    /** Fired on the client when the player leaves a world. */
    void onClientLoggingOut(Runnable action);

    /** Fired after the client reloads its resources. */
    void onResourcesReloaded(Runnable action);

    /** Renders with the pose stack, camera and partial tick of the current frame. */
    @FunctionalInterface
    interface LevelRender {
        /**
         * partialTick is the fraction of the current tick elapsed at this frame.
         */
        void render(class_4587 poseStack, class_4184 camera, float partialTick);
    }
}
