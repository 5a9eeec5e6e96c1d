/*
 * Sends server-to-client messages over one Forge SimpleChannel. registerToClient adds a message
 * type with its encoder, decoder and client handler, and the two send methods deliver a payload to
 * one player or to players near a point. Messages are identified by a numeric discriminator taken
 * from registration order, so both sides must register the same types in the same order.
 */
package com.selberio.stormcaller.platform;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.platform.services.INetworkHelper;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.jetbrains.annotations.Nullable;

/**
 * Forge implementation of {@link INetworkHelper}, backed by a single {@link SimpleChannel}.
 */
public class ForgeNetworkHelper implements INetworkHelper {
    /** Channel protocol version; both sides must report exactly this value. */
    private static final String PROTOCOL = "2";

    /**
     * Both checks require an exact match with PROTOCOL. Any other string fails, including the
     * markers Forge reports when the other side lacks the channel, so that peer is refused.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            Stormcaller.id("main"),
            () -> PROTOCOL,
            protocol -> PROTOCOL.equals(protocol),  // client-side accept-server-version check
            protocol -> PROTOCOL.equals(protocol)   // server-side accept-client-version check
    );

    /**
     * This is the next discriminator to hand out: the first registration gets 0, the second gets
     * 1, and so on.
     */
    private int nextId;

    /**
     * The handler is attached with consumerMainThread, so it runs on the client's main thread and
     * may touch game state. The network context is not passed on to it.
     */
    @Override
    public <T> void registerToClient(ResourceLocation id, Class<T> payloadClass,
                                     BiConsumer<T, FriendlyByteBuf> writer, Function<FriendlyByteBuf, T> reader,
                                     Consumer<T> clientHandler) {
        // The id is unused here — SimpleChannel numbers messages by registration order instead.
        CHANNEL.messageBuilder(payloadClass, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(writer)
                .decoder(reader)
                .consumerMainThread((msg, ctx) -> clientHandler.accept(msg))
                .add();
    }

    @Override
    public <T> void sendToPlayer(ServerPlayer player, T payload) {
        // PLAYER sends the payload only to the given player's connection.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), payload);
    }

    @Override
    public <T> void sendToPlayersNear(ServerLevel level, @Nullable ServerPlayer exclude,
                                      Vec3 origin, double range, T payload) {
        // NEAR sends to players in this level's dimension who are within range of the origin's
        // coordinates. When exclude is non-null, that player is skipped.
        CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                exclude, origin.f_82479_, origin.f_82480_, origin.f_82481_, range, level.m_46472_())), payload);
    }
}
