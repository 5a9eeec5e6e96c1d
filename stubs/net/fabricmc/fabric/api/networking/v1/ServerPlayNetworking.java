// Stand-in for Fabric API's ServerPlayNetworking: sends a payload to a player through its registered codec.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import net.minecraft.class_2596;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * A sent payload is encoded with its codec into a buffer and decoded again, as the receiving client
 * does; the decoded copy goes to the player's received list and, when a client listens, to it.
 */
public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    public static void send(class_3222 player, class_8710 payload) {
        class_8710 received = roundTrip(player, payload);
        player.receivedPayloads.add(received);
        if (player.clientSink != null) {
            player.clientSink.accept(received);
        }
    }

    public static PayloadPacket createS2CPacket(class_8710 payload) {
        return new PayloadPacket(payload);
    }

    /** The sender for one player's connection (as passed to JOIN listeners). */
    public static PacketSender getSender(class_3222 player) {
        return payload -> send(player, payload);
    }

    @SuppressWarnings("unchecked")
    private static class_8710 roundTrip(class_3222 player, class_8710 payload) {
        class_8710.class_9154<class_8710> id = (class_8710.class_9154<class_8710>) payload.method_56479();
        class_9139<? super class_9129, class_8710> codec = PayloadTypeRegistry.playS2C().codec(id);
        if (codec == null) {
            throw new IllegalArgumentException("No codec registered through PayloadTypeRegistry.playS2C() for payload " + id);
        }
        class_9129 buf = new class_9129(Unpooled.buffer(), player.method_5682().method_30611());
        codec.encode(buf, payload);
        class_8710 decoded = codec.decode(buf);
        // Vanilla's packet decoder also rejects bytes left over after decoding, so a codec that
        // writes more than it reads fails here at send time in this stub.
        if (buf.isReadable()) {
            throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
        }
        return decoded;
    }

    /** The packet that carries one payload to clients; the player list sends it with {@link #send}. */
    public record PayloadPacket(class_8710 payload) implements class_2596 {
    }
}
