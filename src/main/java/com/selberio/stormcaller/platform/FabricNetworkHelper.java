/*
 * Implements server-to-client networking on Fabric. registerToClient registers a payload type and
 * its codec with Fabric and records the handler in the public CLIENT_RECEIVERS list. Sending goes
 * through Fabric's server networking, either to a single player or to every player within a radius
 * of a point in one level's dimension.
 */
package com.selberio.stormcaller.platform;

import com.selberio.stormcaller.platform.services.INetworkHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

public class FabricNetworkHelper implements INetworkHelper {

    /** Handlers of the payloads registered through {@link #registerToClient}. */
    public static final List<Receiver<?>> CLIENT_RECEIVERS = new ArrayList<>();

    @Override
    public <T extends class_8710> void registerToClient(class_8710.class_9154<T> type,
            class_9139<? super class_9129, T> codec, Consumer<T> handler) {
        // The codec is registered for play-phase, server-to-client payloads only, and only the
        // handler is kept here alongside the type.
        PayloadTypeRegistry.playS2C().register(type, codec);
        CLIENT_RECEIVERS.add(new Receiver<>(type, handler));
    }

    @Override
    public void sendToPlayer(class_3222 player, class_8710 payload) {
        ServerPlayNetworking.send(player, payload);
    }

    @Override
    public void sendToPlayersNear(class_3218 level, @Nullable class_3222 excluded, class_243 pos,
            double radius, class_8710 payload) {
        // Builds the packet once and passes it to the server's player list, together with the
        // excluded player, the point's three coordinates, the radius and this level's dimension
        // key.
        level.method_8503().method_3760().method_14605(
                excluded, pos.field_1352, pos.field_1351, pos.field_1350, radius,
                level.method_27983(), ServerPlayNetworking.createS2CPacket(payload));
    }

    /**
     * Pairs a payload type with its handler; the shared T makes the handler accept only payloads
     * of that type.
     */
    public record Receiver<T extends class_8710>(
            class_8710.class_9154<T> type, Consumer<T> handler) {
    }
}
