// Stand-in for Minecraft's PlayerManager (intermediary class_3324): the joined players, operators, view distance and sending near a point.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    private final Map<UUID, Integer> operators = new HashMap<>();
    private int viewDistance = 10;

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayerList */
    public List<class_3222> method_14571() {
        // A snapshot that can't be changed; the game hands out its live list.
        return Collections.unmodifiableList(new ArrayList<>(players));
    }

    /** getPlayer(uuid) */
    @Nullable
    public class_3222 method_14602(UUID uuid) {
        for (class_3222 player : players) {
            if (player.method_5667().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public void addPlayer(class_3222 player) {
        players.add(player);
    }

    public void removePlayer(class_3222 player) {
        players.remove(player);
    }

    /** Puts a new player object in the old one's place (a respawn). */
    public void replacePlayer(class_3222 oldPlayer, class_3222 newPlayer) {
        int index = players.indexOf(oldPlayer);
        if (index >= 0) {
            players.set(index, newPlayer);
        } else {
            players.add(newPlayer);
        }
    }

    /** getViewDistance (in chunks) */
    public int method_14568() {
        // Fixed at 10 here; the game takes it from the server settings.
        return viewDistance;
    }

    /** The operator level of the profile, 0 for a plain player. */
    public int getOperatorLevel(GameProfile profile) {
        return operators.getOrDefault(profile.getId(), 0);
    }

    /**
     * sendToAround: sends the packet to every player in the world within the distance of the
     * point, except the given player.
     */
    public void method_14605(@Nullable class_1657 except, double x, double y, double z, double distance,
                             class_5321<class_1937> worldKey, class_2596<?> packet) {
        for (class_3222 player : method_14571()) {
            if (player == except || !player.method_37908().method_27983().equals(worldKey)) {
                continue;
            }
            double dx = x - player.method_23317();
            double dy = y - player.method_23318();
            double dz = z - player.method_23321();
            if (dx * dx + dy * dy + dz * dz < distance * distance) {
                sendTo(player, packet);
            }
        }
    }

    private static void sendTo(class_3222 player, class_2596<?> packet) {
        if (packet instanceof ServerPlayNetworking.PayloadPacket payloadPacket) {
            ServerPlayNetworking.send(player, payloadPacket.payload());
        } else {
            // The game sends any packet type; this stub can deliver only custom payloads.
            throw new IllegalArgumentException("Only payload packets can be sent here: " + packet);
        }
    }
}
