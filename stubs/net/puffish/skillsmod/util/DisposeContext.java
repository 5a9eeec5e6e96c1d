// Stand-in for Pufferfish Skills' DisposeContext: the server a replaced category config is released on.
package net.puffish.skillsmod.util;

import net.minecraft.server.MinecraftServer;

public final class DisposeContext {
    private final MinecraftServer server;

    public DisposeContext(MinecraftServer server) {
        this.server = server;
    }
}
