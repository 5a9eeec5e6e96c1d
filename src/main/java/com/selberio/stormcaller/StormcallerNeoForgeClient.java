/*
 * Client-only setup for the stormcaller mod, which runs beside the common entry point with the
 * same mod id. The constructor takes over the old client TOML first, then registers listeners on
 * the mod event bus: setup work, the staff model hooks, a custom HUD icon for Stored Charge, and
 * renderers for the four effect entities. Listeners run later as their events fire, but
 * StormcallerClient.init() runs at once, at the end of the constructor.
 */
package com.selberio.stormcaller;

import com.selberio.stormcaller.client.StormCloudRenderer;
import com.selberio.stormcaller.client.StormElementalRenderer;
import com.selberio.stormcaller.config.TomlMigration;
import com.selberio.stormcaller.entity.StormcallerEntities;
import com.selberio.stormcaller.fx.client.StoredChargeHud;
import com.selberio.stormcaller.fx.client.StormbringerStaffRenderer;
import com.selberio.stormcaller.shock.StormcallerEffects;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * dist = Dist.CLIENT keeps a dedicated server from loading this class and its client-only imports.
 */
@Mod(value = "stormcaller", dist = Dist.CLIENT)
public class StormcallerNeoForgeClient {

    public StormcallerNeoForgeClient(IEventBus modEventBus, ModContainer modContainer) {
        // Take over a superseded stormcaller-client.toml before anything reads client config
        TomlMigration.client();
        modEventBus.addListener(FMLClientSetupEvent.class, event -> {
            StormcallerClient.setup();
            // setup() runs inside the event handler itself, while setupMainThread is queued
            // through enqueueWork so that it runs on the main thread once the setup event is over.
            event.enqueueWork(StormcallerClient::setupMainThread);
        });

        // The staff model and its renderer hooks
        modEventBus.addListener(ModelEvent.RegisterAdditional.class, StormbringerStaffRenderer::registerModels);
        // registerModels adds the staff's extra models to the baking set, and wrapModel then edits
        // the baked result, so the two hooks depend on each other.
        modEventBus.addListener(ModelEvent.ModifyBakingResult.class, StormbringerStaffRenderer::wrapModel);
        // Two listeners are registered for RegisterClientExtensionsEvent, and both run: this one
        // serves the staff and the next one serves the effect.
        modEventBus.addListener(RegisterClientExtensionsEvent.class, StormbringerStaffRenderer::registerExtensions);

        // Stored Charge draws its own HUD icon
        modEventBus.addListener(RegisterClientExtensionsEvent.class, event -> event.registerMobEffect(
            new IClientMobEffectExtensions() {
                @Override
                public boolean renderGuiIcon(MobEffectInstance instance, Gui gui, GuiGraphics graphics, int x, int y, float z, float alpha) {
                    // When this returns true, the default effect icon is not drawn; z is not
                    // passed on.
                    return StoredChargeHud.renderIcon(instance, graphics, x, y, alpha);
                }
            }, new MobEffect[]{StormcallerEffects.STORED_CHARGE.value()}));

        // Effect entities: storm cloud and elemental get renderers, field and ball render nothing
        modEventBus.addListener(EntityRenderersEvent.RegisterRenderers.class, event -> {
            event.registerEntityRenderer(StormcallerEntities.STORM_CLOUD, StormCloudRenderer::new);
            event.registerEntityRenderer(StormcallerEntities.STORM_ELEMENTAL, StormElementalRenderer::new);
            // Every entity type needs a renderer on the client; NoopRenderer meets that need and
            // draws nothing.
            event.registerEntityRenderer(StormcallerEntities.STATIC_FIELD, NoopRenderer::new);
            event.registerEntityRenderer(StormcallerEntities.BALL_LIGHTNING, NoopRenderer::new);
        });

        // Runs straight away in the constructor, before any of the listeners above have fired.
        StormcallerClient.init();
    }
}
