package com.selberio.stormcaller.platform.services;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Answers questions that differ per mod loader.
 */
public interface IPlatformHelper {

    /**
     * A display name for the running loader.
     */
    String getPlatformName();

    /**
     * Whether a mod with this id is loaded.
     */
    boolean isModLoaded(String modId);

    /** Whether the game is running out of a dev/IDE environment rather than a packaged build. */
    boolean isDevelopmentEnvironment();

    /** This mod's own version. */
    String modVersion();

    /** The running server, or null if there is none. */
    @Nullable MinecraftServer currentServer();

    /** The loader's configuration directory. */
    Path configDir();
}
