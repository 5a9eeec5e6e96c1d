package com.selberio.stormcaller.platform.services;

import java.util.function.Consumer;

import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

/**
 * Loader-specific registration and sending of payloads.
 */
public interface INetworkHelper {

    /** Client-bound payload; {@code clientHandler} runs on the client when a packet arrives. */
    <T extends class_8710> void registerToClient(
            class_8710.class_9154<T> type,
            class_9139<? super class_9129, T> codec,
            Consumer<T> clientHandler);

    /**
     * Sends the payload to the client of this one player.
     */
    void sendToPlayer(class_3222 player, class_8710 payload);

    /** Sends to every player within {@code radius} of {@code pos}, optionally skipping {@code exclude}. */
    void sendToPlayersNear(class_3218 level, @Nullable class_3222 exclude, class_243 pos, double radius, class_8710 payload);
}
