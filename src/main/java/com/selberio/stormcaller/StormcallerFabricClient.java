/*
 * Fabric client entrypoint. It registers one network receiver per queued client payload, binds
 * renderers to the mod's entity types and registers the staff models. It then runs the shared
 * client setup and hooks a check that runs after each HUD draw.
 */
package com.selberio.stormcaller;

import com.selberio.stormcaller.client.StormCloudRenderer;
import com.selberio.stormcaller.client.StormElementalRenderer;
import com.selberio.stormcaller.entity.StormcallerEntities;
import com.selberio.stormcaller.fx.client.StoredChargeHudCheck;
import com.selberio.stormcaller.fx.client.StormbringerStaffModels;
import com.selberio.stormcaller.platform.FabricNetworkHelper;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_6344;
import net.minecraft.class_8710;

public class StormcallerFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // The list is read once here, so an entry added to CLIENT_RECEIVERS later is never
        // registered.
        for (var receiver : FabricNetworkHelper.CLIENT_RECEIVERS) {
            registerReceiver(receiver);
        }

        EntityRendererRegistry.register(StormcallerEntities.STORM_CLOUD, StormCloudRenderer::new);
        EntityRendererRegistry.register(StormcallerEntities.STORM_ELEMENTAL, StormElementalRenderer::new);
        // an empty renderer stands in for the invisible effect entities
        EntityRendererRegistry.register(StormcallerEntities.STATIC_FIELD, class_6344::new);
        EntityRendererRegistry.register(StormcallerEntities.BALL_LIGHTNING, class_6344::new);

        StormbringerStaffModels.register();

        // All three client steps run back to back on this entrypoint's thread.
        StormcallerClient.init();
        StormcallerClient.setup();
        StormcallerClient.setupMainThread();

        // runs after the HUD has been drawn
        HudRenderCallback.EVENT.register((graphics, deltaTracker) -> StoredChargeHudCheck.afterHud());
    }

    /**
     * The generic method ties receiver.type() and receiver.handler() to the same payload type T;
     * the lambda drops the networking context and passes only the payload.
     */
    private static <T extends class_8710> void registerReceiver(FabricNetworkHelper.Receiver<T> receiver) {
        ClientPlayNetworking.registerGlobalReceiver(receiver.type(),
                (payload, context) -> receiver.handler().accept(payload));
    }
}
