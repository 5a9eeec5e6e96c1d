/*
 * Answers loader questions through FabricLoader and tracks the running server through lifecycle
 * events. The static block registers its listeners when the class is first initialized. A server
 * that started before then is never recorded, and currentServer stays null until the next start.
 */
package com.selberio.stormcaller.platform;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.platform.services.IPlatformHelper;

import java.nio.file.Path;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public class FabricPlatformHelper implements IPlatformHelper {

    /** Event phase that runs before the default one. */
    public static final class_2960 EARLY = Stormcaller.id("early");

    /**
     * Set when the server starts and cleared when it has stopped; volatile because the client thread
     * may read it too.
     */
    private static volatile @Nullable MinecraftServer server;

    static {
        // The server is kept in the EARLY phase, so listeners of the later phases already see it.
        ServerLifecycleEvents.SERVER_STARTING.addPhaseOrdering(EARLY, Event.DEFAULT_PHASE);
        ServerLifecycleEvents.SERVER_STARTING.register(EARLY, s -> server = s);
        // This clears on the default phase after the server stops, so currentServer returns null
        // between a stop and the next start.
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> server = null);
    }

    @Override
    public String getPlatformName() {
        return "Fabric";
    }

    @Override
    public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return FabricLoader.getInstance().isDevelopmentEnvironment();
    }

    /**
     * Returns "unknown" when no mod container is found for Stormcaller.MODID.
     */
    @Override
    public String modVersion() {
        // The version written in fabric.mod.json.
        return FabricLoader.getInstance().getModContainer(Stormcaller.MODID)
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
    }

    @Override
    public @Nullable MinecraftServer currentServer() {
        return server;
    }

    @Override
    public Path configDir() {
        return FabricLoader.getInstance().getConfigDir();
    }
}
