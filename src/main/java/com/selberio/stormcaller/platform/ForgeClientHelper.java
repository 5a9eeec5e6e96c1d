/*
 * Implements the client hook service by adding one Forge listener per call, which turns the Forge
 * event into the plain callback. Every call adds another permanent listener, so registering the
 * same callback twice makes it run twice per event. Most hooks use the Forge game bus. The reload
 * hook uses the mod bus held by ForgeMod, so it needs ForgeMod.init to have run first.
 */
package com.selberio.stormcaller.platform;

import com.selberio.stormcaller.platform.services.IClientHelper;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/** Forge-side client hooks: the mod-event-bus and Forge-bus client events + the reload listener. */
public class ForgeClientHelper implements IClientHelper {
    @Override
    public void onClientTickEnd(Runnable listener) {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.ClientTickEvent.class, e -> {
            // Client ticks fire in both the START and END phases. Filtering to END runs the
            // listener exactly once per tick, after that tick's work.
            if (e.phase == TickEvent.Phase.END) listener.run();
        });
    }

    @Override
    public void onLevelRenderAfterTranslucent(LevelRender listener) {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, RenderLevelStageEvent.class, e -> {
            // This event fires for every render stage of every frame. Only the after-translucent
            // stage calls the listener, passing that frame's pose stack, camera and partial tick.
            if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
                listener.render(e.getPoseStack(), e.getCamera(), e.getPartialTick());
            }
        });
    }

    @Override
    public void onClientLoggingIn(Runnable listener) {
        // Login and logout callbacks ignore the event itself, so the listener gets no player or
        // connection details.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ClientPlayerNetworkEvent.LoggingIn.class, e -> listener.run());
    }

    @Override
    public void onClientLoggingOut(Runnable listener) {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ClientPlayerNetworkEvent.LoggingOut.class, e -> listener.run());
    }

    @Override
    public void onResourcesReloaded(Runnable listener) {
        // RegisterClientReloadListenersEvent is a mod-bus event.
        ForgeMod.modBus().addListener(EventPriority.NORMAL, false, RegisterClientReloadListenersEvent.class, e ->
                e.registerReloadListener((ResourceManagerReloadListener) manager -> listener.run()));
    }
}
