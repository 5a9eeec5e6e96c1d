package com.selberio.stormcaller.config;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.platform.Services;

import io.netty.buffer.ByteBuf;

import java.util.function.Consumer;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Server to client payload carrying the server config as JSON. The client side installs its handler
 * through {@link #setClientHandler(Consumer)}; until then received payloads are ignored.
 */
public record ServerConfigPayload(String json) implements class_8710 {

    public static final class_8710.class_9154<ServerConfigPayload> TYPE =
            new class_8710.class_9154<>(Stormcaller.id("server_config"));

    /**
     * Encodes and decodes only the json string, through the record's constructor and accessor.
     */
    public static final class_9139<ByteBuf, ServerConfigPayload> STREAM_CODEC =
            class_9135.field_48554.method_56432(ServerConfigPayload::new, ServerConfigPayload::json);

    /**
     * A no-op default, so payloads that arrive before a client handler is installed are dropped
     * instead of failing.
     */
    private static Consumer<ServerConfigPayload> clientHandler = payload -> { };

    public static void register() {
        // The lambda reads clientHandler on each payload, so a handler set after register() still
        // takes effect.
        Services.NETWORK.registerToClient(TYPE, STREAM_CODEC, payload -> clientHandler.accept(payload));
    }

    public static void setClientHandler(Consumer<ServerConfigPayload> handler) {
        clientHandler = handler;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
