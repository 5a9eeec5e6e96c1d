package com.selberio.stormcaller;

import com.selberio.stormcaller.config.TomlMigration;
import com.selberio.stormcaller.platform.NeoForgeMod;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

/**
 * Common entry point, constructed on both sides; the client-only class registers under the same
 * mod id.
 */
@Mod("stormcaller")
public class StormcallerNeoForge {

    public StormcallerNeoForge(IEventBus modEventBus, ModContainer modContainer) {
        NeoForgeMod.init(modEventBus, modContainer);
        // Take over a superseded stormcaller-server.toml before anything reads config
        TomlMigration.server();

        // The world-scoped override is no longer read: warn about it when a server starts
        NeoForge.EVENT_BUS.addListener(ServerAboutToStartEvent.class,
            event -> TomlMigration.warnWorldOverride(event.getServer()));

        // Common init runs after the server TOML takeover, so the server JSON file already holds
        // any taken-over values.
        Stormcaller.init();
    }
}
