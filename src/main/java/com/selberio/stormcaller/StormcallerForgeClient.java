/*
 * Adds the client-only Forge listeners to the mod bus: client setup, extra model registration and
 * baking for the staff renderer, and entity renderers for four entity types. The client config
 * migration runs before any listener is added, and StormcallerClient.init runs after all of them
 * are registered. It is reached only through the client-only DistExecutor call in
 * StormcallerForge.
 */
package com.selberio.stormcaller;

import com.selberio.stormcaller.client.StormCloudRenderer;
import com.selberio.stormcaller.client.StormElementalRenderer;
import com.selberio.stormcaller.config.TomlMigration;
import com.selberio.stormcaller.entity.StormcallerEntities;
import com.selberio.stormcaller.fx.client.StormbringerStaffRenderer;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Client-only half of the Forge setup, run only on a client. */
public final class StormcallerForgeClient {
    private StormcallerForgeClient() {}

    public static void init(IEventBus modBus) {
        TomlMigration.client();
        // StormcallerClient.setup runs directly inside the setup event. The two enqueued tasks are
        // deferred to the main thread and run in the order they were queued.
        modBus.addListener(EventPriority.NORMAL, false, FMLClientSetupEvent.class, e -> {
            StormcallerClient.setup();
            e.enqueueWork(StormcallerClient::setupMainThread);
            e.enqueueWork(StormbringerStaffRenderer::attach);
        });
        // Extra models must be registered during model loading so that they exist when baking
        // happens; wrapModel then gets the baked result to change.
        modBus.addListener(EventPriority.NORMAL, false, ModelEvent.RegisterAdditional.class,
                StormbringerStaffRenderer::registerModels);
        modBus.addListener(EventPriority.NORMAL, false, ModelEvent.ModifyBakingResult.class,
                StormbringerStaffRenderer::wrapModel);
        modBus.addListener(EventPriority.NORMAL, false, EntityRenderersEvent.RegisterRenderers.class, e -> {
            // Forge needs a renderer for every entity type the client spawns, so the two entities
            // that draw nothing still get NoopRenderer instead of being left out.
            e.registerEntityRenderer(StormcallerEntities.STORM_CLOUD, StormCloudRenderer::new);
            e.registerEntityRenderer(StormcallerEntities.STORM_ELEMENTAL, StormElementalRenderer::new);
            // These entities render nothing.
            e.registerEntityRenderer(StormcallerEntities.STATIC_FIELD, NoopRenderer::new);
            e.registerEntityRenderer(StormcallerEntities.BALL_LIGHTNING, NoopRenderer::new);
        });
        StormcallerClient.init();
    }
}
