// Stand-in for Minecraft's ServerWorld (intermediary class_3218): a server-side world of the integrated server.
package net.minecraft;

import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server, class_5321<class_1937> registryKey, class_2874 dimension, long seed) {
        super(registryKey, dimension, false, seed);
        this.server = server;
    }

    /** getServer */
    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    /** The players in this world. */
    public List<class_3222> getPlayers() {
        return method_8390(class_3222.class, new class_238(-3.0E7, -3.0E7, -3.0E7, 3.0E7, 3.0E7, 3.0E7), p -> true);
    }

    /**
     * spawnParticles: recorded in {@link #particles} (one entry with the count and spread);
     * returns how many players are in the world to see them.
     */
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count, double dx,
                                                   double dy, double dz, double speed) {
        particles.add(new SpawnedParticle(particle, x, y, z, count, dx, dy, dz, speed, method_8510()));
        // Counts every player in the world; the game counts only the players near enough to be
        // sent the particles.
        return getPlayers().size();
    }
}
