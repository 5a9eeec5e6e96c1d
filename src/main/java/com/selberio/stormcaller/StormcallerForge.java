/*
 * Forge entry point that connects the shared mod code to Forge while the mod is being constructed.
 * It first stores the mod bus and container for the platform helpers, then runs the server config
 * migration and hooks the world migration to server start. After that it initialises the common
 * code, queues common setup for the main thread and, on a client only, runs the client wiring.
 */
package com.selberio.stormcaller;

import com.selberio.stormcaller.config.TomlMigration;
import com.selberio.stormcaller.platform.ForgeMod;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("stormcaller")
public class StormcallerForge {
    public StormcallerForge() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // This must come before anything that calls ForgeMod.modBus() or ForgeMod.container(),
        // because both throw IllegalStateException until init has stored the values.
        ForgeMod.init(modBus, ModLoadingContext.get().getActiveContainer());
        TomlMigration.server();
        // HIGHEST so the world migration runs before other server-start listeners.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, ServerAboutToStartEvent.class,
                e -> TomlMigration.world(e.getServer()));
        Stormcaller.init();
        // FMLCommonSetupEvent does not run on the main thread, so commonSetup is passed to
        // enqueueWork to defer it to the main thread.
        modBus.addListener(EventPriority.NORMAL, false, FMLCommonSetupEvent.class,
                e -> e.enqueueWork(Stormcaller::commonSetup));
        // The nested supplier means the StormcallerForgeClient class is only referenced and loaded
        // when running on the client distribution.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> StormcallerForgeClient.init(modBus));
        Stormcaller.logLoaded();
    }
}
