// Stand-in for Minecraft's ServerPlayNetworkHandler (intermediary class_3244): a joined player's connection.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3244 {
    private final MinecraftServer server;
    public class_3222 player;

    public class_3244(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
        player.networkHandler = this;
    }

    /** getPlayer */
    public class_3222 method_32311() {
        return player;
    }
}
