// Stand-in for Minecraft's MinecraftServer: the integrated server of a run (worlds, player list, ticks, data reloads), firing Fabric's server events.
package net.minecraft.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.impl.attachment.AttachmentStore;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2507;
import net.minecraft.class_2874;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3264;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_6860;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

public class MinecraftServer {
    private final Path gameDir;
    private final class_3324 playerManager = new class_3324(this);
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    @Nullable private class_6860 resourceManager;
    @Nullable private GameProfile hostProfile;
    private boolean running;
    private boolean dedicated;
    private long seed = 0L;
    private int ticks;
    /** Where players join and respawn. */
    public class_243 spawnPos = new class_243(0.5, 64.0, 0.5);

    public MinecraftServer(Path gameDir) {
        this.gameDir = gameDir;
    }

    // ───────────────────────────────────────────── the run's calls ──

    /**
     * Opens the server data, runs the SERVER_DATA reload listeners, fires SERVER_STARTING,
     * creates the overworld and the nether, fires SERVER_STARTED.
     */
    public void start() {
        if (running) {
            throw new IllegalStateException("The server is already running");
        }
        class_6860 resources = ResourceManagerHelper.openResources(class_3264.field_14190);
        class_7923.clearAllTags();
        ResourceManagerHelper.runReloadListeners(class_3264.field_14190, resources);
        this.resourceManager = resources;
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        worlds.put(class_1937.OVERWORLD, new class_3218(this, class_1937.OVERWORLD, class_2874.OVERWORLD, seed));
        // Only the overworld and the nether exist, the nether with seed + 1; the game also creates
        // the End and gives every world the same seed.
        worlds.put(class_1937.NETHER, new class_3218(this, class_1937.NETHER, class_2874.NETHER, seed + 1));
        running = true;
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** One server tick: every world and its entities tick, then END_SERVER_TICK fires. */
    public void tick() {
        requireRunning();
        ticks++;
        for (class_3218 world : new ArrayList<>(worlds.values())) {
            world.tick();
        }
        // START_SERVER_TICK is never fired here; in Fabric it fires before the worlds tick.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /**
     * A player of the given name joins the overworld at the spawn point, or where its saved data
     * (read back from the world folder) puts it; fires JOIN.
     */
    public class_3222 joinPlayer(String name) {
        requireRunning();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        if (hostProfile == null) {
            hostProfile = profile;
        }
        class_3218 world = getOverworld();
        class_3222 player = new class_3222(this, world, profile);
        player.refreshPositionAndAngles(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, 0.0F, 0.0F);
        Path saved = playerDataFile(player);
        if (Files.exists(saved)) {
            try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(saved)))) {
                player.readNbt(class_2507.method_10627(in));
            } catch (IOException e) {
                System.err.println("[server] player data of " + name + " cannot be read: " + e);
            }
        }
        class_3244 handler = new class_3244(this, player);
        playerManager.addPlayer(player);
        world.method_8649(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, ServerPlayNetworking.getSender(player), this);
        return player;
    }

    /** Reloads the data packs: reopens the data, re-runs the reload listeners, fires END_DATA_PACK_RELOAD. */
    public void reloadDataPacks() {
        // Fabric also fires START_DATA_PACK_RELOAD before the reload; this stub does not.
        requireRunning();
        class_6860 resources = ResourceManagerHelper.openResources(class_3264.field_14190);
        boolean success = true;
        try {
            class_7923.clearAllTags();
            ResourceManagerHelper.runReloadListeners(class_3264.field_14190, resources);
            this.resourceManager = resources;
        } catch (RuntimeException e) {
            success = false;
            System.err.println("[server] data pack reload failed: " + e);
        }
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(this, resources, success);
    }

    /**
     * Respawns a player as a new player object in the overworld at the spawn point (same id,
     * connection and client sink); the old object is discarded. Fires AFTER_RESPAWN with alive
     * true only when the old player had not died.
     */
    public class_3222 respawn(class_3222 oldPlayer) {
        requireRunning();
        boolean alive = !oldPlayer.method_29504();
        class_3218 world = getOverworld();
        oldPlayer.method_5650(class_1297.class_5529.DISCARDED);
        class_3222 newPlayer = new class_3222(this, world, oldPlayer.method_7334());
        // Only the id, game mode and client sink carry over (and, when alive, place and health);
        // the game's copyFrom also carries inventory, experience and more, and Fabric's COPY_FROM
        // event never fires here.
        newPlayer.setId(oldPlayer.method_5628());
        newPlayer.setCreative(oldPlayer.method_7337());
        newPlayer.clientSink = oldPlayer.clientSink;
        if (alive) {
            newPlayer.refreshPositionAndAngles(oldPlayer.method_23317(), oldPlayer.method_23318(), oldPlayer.method_23321(),
                    oldPlayer.method_36454(), oldPlayer.method_36455());
            newPlayer.setHealth(oldPlayer.getHealth());
        } else {
            newPlayer.refreshPositionAndAngles(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, 0.0F, 0.0F);
        }
        class_3244 handler = oldPlayer.networkHandler;
        if (handler != null) {
            handler.player = newPlayer;
            newPlayer.networkHandler = handler;
        }
        playerManager.replacePlayer(oldPlayer, newPlayer);
        world.method_8649(newPlayer);
        // Fabric's attachments move to the new object as Fabric moves them (all if alive, none after death).
        AttachmentStore.copyOnRespawn(oldPlayer, newPlayer, alive);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(oldPlayer, newPlayer, alive);
        return newPlayer;
    }

    /** Moves the player (same object) into another world; fires AFTER_PLAYER_CHANGE_WORLD. */
    public void changeDimension(class_3222 player, class_3218 destination) {
        requireRunning();
        class_3218 origin = player.getServerWorld();
        if (origin == destination) {
            return;
        }
        origin.detachEntity(player);
        player.setWorld(destination);
        destination.method_8649(player);
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(player, origin, destination);
    }

    /**
     * The player leaves: fires DISCONNECT, saves the player's data in the world folder, then drops
     * the player from the list and its world.
     */
    public void disconnect(class_3222 player) {
        class_3244 handler = player.networkHandler;
        if (handler != null) {
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, this);
        }
        Path saved = playerDataFile(player);
        try {
            Files.createDirectories(saved.getParent());
            try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(saved)))) {
                class_2507.method_10628(player.writeNbt(new class_2487()), out);
            }
        } catch (IOException e) {
            System.err.println("[server] player data of " + player.getName() + " cannot be saved: " + e);
        }
        playerManager.removePlayer(player);
        if (!player.method_31481()) {
            player.method_5650(class_1297.class_5529.UNLOADED_WITH_PLAYER);
        }
    }

    /** Disconnects every player and stops; fires SERVER_STOPPED. */
    public void stop() {
        if (!running) {
            return;
        }
        // SERVER_STOPPING is never fired; in the game it fires before the players are disconnected
        // and the worlds saved, and the worlds here are not saved.
        for (class_3222 player : playerManager.method_14571()) {
            disconnect(player);
        }
        running = false;
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    /** Where the world folder keeps the player's data: {@code saves/world/playerdata/<uuid>.dat} of the game folder. */
    private Path playerDataFile(class_3222 player) {
        return gameDir.resolve("saves").resolve("world").resolve("playerdata").resolve(player.method_5667() + ".dat");
    }

    private void requireRunning() {
        if (!running) {
            throw new IllegalStateException("The server is not running");
        }
    }

    // ───────────────────────────────────────────── what code asks of it ──

    /** getPlayerManager */
    public class_3324 method_3760() {
        return playerManager;
    }

    /** getRegistryManager: the built-in registries. */
    public class_5455.class_6890 method_30611() {
        // Only the built-in registries; the game's registry manager also holds the dynamic
        // registries loaded from data packs.
        return class_5455.builtIn();
    }

    /** isHost: whether the profile is the integrated server's host (the first player to join). */
    public boolean method_19466(GameProfile profile) {
        return !dedicated && hostProfile != null && hostProfile.getName().equalsIgnoreCase(profile.getName());
    }

    /** The permission level of the profile: its operator level (0 for plain players). */
    public int getPermissionLevel(GameProfile profile) {
        return playerManager.getOperatorLevel(profile);
    }

    public class_3218 getOverworld() {
        return worlds.get(class_1937.OVERWORLD);
    }

    @Nullable
    public class_3218 getWorld(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public Path getGameDir() {
        return gameDir;
    }
}
