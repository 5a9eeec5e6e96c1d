/*
 * Implements the client hooks of the platform layer on Fabric. Each method turns a plain callback
 * into a Fabric event listener or resource reload listener that just runs it. Registration happens
 * at once and nothing is ever unregistered, so each call adds one more listener for as long as the
 * game runs.
 */
package com.selberio.stormcaller.platform;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.platform.services.IClientHelper;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_4587;

public class FabricClientHelper implements IClientHelper {

    /**
     * Counts the reload listeners made so far, giving each one a distinct id.
     */
    private static int reloadListeners;

    @Override
    public void onClientTickEnd(Runnable listener) {
        ClientTickEvents.END_CLIENT_TICK.register(client -> listener.run());
    }

    @Override
    public void onLevelRenderAfterTranslucent(LevelRender listener) {
        // Each frame builds a new class_4587 and passes it on with the context's camera and a tick
        // value read from the context's tick counter.
        WorldRenderEvents.AFTER_TRANSLUCENT.register(context -> listener.render(
                new class_4587(), context.camera(), context.tickCounter().method_60637(false)));
    }

    @Override
    public void onClientLoggingIn(Runnable listener) {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> listener.run());
    }

    @Override
    public void onClientLoggingOut(Runnable listener) {
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> listener.run());
    }

    @Override
    public void onResourcesReloaded(Runnable listener) {
        // The counter is read and then raised, so the first listener gets reload_0 and the second
        // gets reload_1.
        class_2960 id = Stormcaller.id("reload_" + reloadListeners++);
        // Registered for the class_3264.field_14188 resource type; the listener runs synchronously
        // during each reload of that type and ignores the manager it is handed.
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(
                new SimpleSynchronousResourceReloadListener() {
                    @Override
                    public class_2960 getFabricId() {
                        return id;
                    }

                    @Override
                    public void method_14491(class_3300 manager) {
                        listener.run();
                    }
                });
    }
}
