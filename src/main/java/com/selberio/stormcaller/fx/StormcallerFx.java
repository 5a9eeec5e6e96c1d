/*
 * Builds FxPayload and BallFxPayload messages for visual effects and sends them to players near
 * the effect point, within max(MIN_RADIUS, method_14568() * 16). Each FxPayload gets a fresh int
 * seed from level.method_8409().method_43054(). registerPayloads registers both payload types and
 * forwards received payloads to replaceable handlers, which do nothing until setClientHandler and
 * setBallHandler install real ones.
 */
package com.selberio.stormcaller.fx;

import com.selberio.stormcaller.platform.Services;

import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Server-side FX emitters. Payloads are sent to players within view range
 * of the origin position.
 */
public final class StormcallerFx {
    private StormcallerFx() {}

    /** Lower bound for the FX broadcast radius. */
    public static final double MIN_RADIUS = 64.0;

    public static void arc(class_3218 level, class_243 from, class_243 to, ArcStyle style) {
        arc(level, from, to, style, 1.0f);
    }

    public static void arc(class_3218 level, class_243 from, class_243 to, ArcStyle style, float size) {
        class_243 mid = from.method_1019(to).method_1021(0.5);
        // The style is sent as its ordinal, so reordering ArcStyle constants changes which style
        // the receiver gets from the same call.
        send(level, mid, new FxPayload(FxPayload.Kind.ARC, from, to, style.ordinal(), size, 0, seed(level)));
    }

    public static void flash(class_3218 level, class_243 at, float size) {
        send(level, at, new FxPayload(FxPayload.Kind.FLASH, at, at, 0, size, 0, seed(level)));
    }

    /** Impact burst at a position, with the arc count clamped to 0..8. */
    public static void impact(class_3218 level, class_243 at, float size, int arcCount) {
        // The clamp turns an arcCount of 12 into 8 and an arcCount of -3 into 0.
        send(level, at, new FxPayload(FxPayload.Kind.IMPACT, at, at, 0, size,
                Math.max(0, Math.min(8, arcCount)), seed(level)));
    }

    /**
     * Sky strike column at a ground position. Sends no impact burst; callers
     * add one themselves when needed.
     */
    public static void strike(class_3218 level, class_243 groundPos, float height) {
        send(level, groundPos, new FxPayload(FxPayload.Kind.STRIKE, groundPos, groundPos,
                ArcStyle.STRIKE.ordinal(), height, 0, seed(level)));
    }

    public static void ring(class_3218 level, class_243 at, float radius) {
        send(level, at, new FxPayload(FxPayload.Kind.RING, at, at, 0, radius, 0, seed(level)));
    }

    public static void ball(class_3218 level, class_243 pos, BallFxPayload payload) {
        // Uses the same radius as send but forwards the caller-built payload unchanged, so no seed
        // is added here.
        double radius = Math.max(MIN_RADIUS, level.method_8503().method_3760().method_14568() * 16.0);
        Services.NETWORK.sendToPlayersNear(level, null, pos, radius, payload);
    }

    public static class_243 center(class_1297 entity) {
        return entity.method_5829().method_1005();
    }

    private static int seed(class_3218 level) {
        return level.method_8409().method_43054();
    }

    private static void send(class_3218 level, class_243 at, FxPayload payload) {
        // A method_14568() value of 10 gives a radius of 160, while a value of 3 gives 48, which
        // is raised to 64.
        double radius = Math.max(MIN_RADIUS, level.method_8503().method_3760().method_14568() * 16.0);
        Services.NETWORK.sendToPlayersNear(level, null, at, radius, payload);
    }

    public static void registerPayloads() {
        // The lambdas read the handler fields each time a payload arrives rather than capturing
        // them at registration, so handlers set later still take effect.
        Services.NETWORK.registerToClient(FxPayload.TYPE, FxPayload.STREAM_CODEC,
                payload -> clientHandler.accept(payload));
        Services.NETWORK.registerToClient(BallFxPayload.TYPE, BallFxPayload.STREAM_CODEC,
                payload -> ballHandler.accept(payload));
    }

    /** Installed by the client module; no-op by default. */
    private static Consumer<FxPayload> clientHandler = payload -> {};
    private static Consumer<BallFxPayload> ballHandler = payload -> {};

    /**
     * Replaces any earlier handler, since each payload type has a single handler slot.
     */
    public static void setClientHandler(Consumer<FxPayload> handler) {
        clientHandler = handler;
    }

    public static void setBallHandler(Consumer<BallFxPayload> handler) {
        ballHandler = handler;
    }
}
