/*
 * Checks how the client draws lightning payloads into the FxRenderTypes.ARC layer: every kind
 * draws quads that then fade, the same seed repeats the same shape, max_arcs and arcs_enabled
 * limit arcs, and REDUCED strength draws less. withConfig writes client.json under the game
 * directory, reloads client resources and runs the test body. It then deletes the file and reloads
 * again so the defaults return. arcVertices renders one frame and keeps only ARC-layer vertices.
 * send builds an FxPayload straight from its fields instead of going through StormcallerFx.
 */
package com.selberio.stormcaller.fx.client;

import static org.junit.jupiter.api.Assertions.*;

import com.selberio.stormcaller.TestGame;
import com.selberio.stormcaller.fx.ArcStyle;
import com.selberio.stormcaller.fx.FxPayload;
import com.selberio.stormcaller.fx.StormcallerFx;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_4597;
import org.junit.jupiter.api.Test;

/** Lightning payloads from the server as the client draws them into the ARC layer. */
class FxClientTest {
    /** Runs with the given client.json (then the defaults again). */
    static void withConfig(String json, Consumer<TestGame> run) throws Exception {
        try (TestGame game = TestGame.start()) {
            Path file = game.server.getGameDir().resolve("config/stormcaller/client.json");
            Files.writeString(file, json);
            try {
                game.client.reloadResources();
                run.accept(game);
            } finally {
                Files.delete(file);
                game.client.reloadResources();
            }
        }
    }

    static void withFx(String fx, Consumer<TestGame> run) throws Exception {
        withConfig("{\"fx\":{" + fx + "}}", run);
    }

    static List<class_4597.Vertex> arcVertices(TestGame game) {
        return game.client.renderFrame(0f).batches().stream()
                .filter(b -> b.layer().equals(FxRenderTypes.ARC))
                .flatMap(b -> b.vertices().stream()).toList();
    }

    static void send(TestGame game, FxPayload.Kind kind, class_243 a, class_243 b, ArcStyle style, int seed) {
        // The style travels as its ordinal, with size 1 and the seed that fixes the shape.
        ServerPlayNetworking.send(game.player, new FxPayload(kind, a, b, style.ordinal(), 1f, 0, seed));
    }

    @Test
    void everyKindFromTheServerDrawsArcQuadsThenFadesAndLogoutClears() {
        try (TestGame game = TestGame.start()) {
            class_3218 world = game.server.getOverworld();
            class_243 at = game.player.method_19538().method_1031(3, 1, 3);
            List<Consumer<class_243>> kinds = List.of(
                    p -> StormcallerFx.arc(world, p, p.method_1031(4, 0, 0), ArcStyle.STRONG),
                    p -> StormcallerFx.flash(world, p, 1f),
                    p -> StormcallerFx.impact(world, p, 1f, 3),
                    p -> StormcallerFx.strike(world, p, 10f),
                    p -> StormcallerFx.ring(world, p, 3f));
            // Each kind must draw at once and leave no ARC quads 12 ticks later.
            for (Consumer<class_243> kind : kinds) {
                kind.accept(at);
                assertTrue(game.client.renderFrame(0f).quads(FxRenderTypes.ARC) > 0);
                game.tick(12);
                assertEquals(0, game.client.renderFrame(0f).quads(FxRenderTypes.ARC));
            }
            // A ring counts as one active arc, and disconnecting clears it.
            StormcallerFx.ring(world, at, 3f);
            game.tick(1);
            assertEquals(1, FxClient.activeArcs());
            game.client.disconnect();
            assertEquals(0, FxClient.activeArcs());
        }
    }

    @Test
    void samePayloadAndSeedGiveTheSameShape() {
        try (TestGame game = TestGame.start()) {
            class_243 a = game.player.method_19538().method_1031(2, 1, 4);
            class_243 b = a.method_1031(5, 2, 0);
            send(game, FxPayload.Kind.ARC, a, b, ArcStyle.STRIKE, 42);
            List<class_4597.Vertex> first = arcVertices(game);
            // Waiting 12 ticks lets the first arc fade before the same payload is sent again.
            game.tick(12);
            send(game, FxPayload.Kind.ARC, a, b, ArcStyle.STRIKE, 42);
            assertTrue(first.equals(arcVertices(game)));
            game.tick(12);
            // Only the seed differs here, and the shape changes with it.
            send(game, FxPayload.Kind.ARC, a, b, ArcStyle.STRIKE, 43);
            assertFalse(first.equals(arcVertices(game)));
        }
    }

    @Test
    void arcCapRemovesTheOldestAndZeroOrDisabledArcsKeepOnlyFlashes() throws Exception {
        withFx("\"max_arcs\":3", game -> {
            class_243 eye = game.client.camera().method_19326();
            for (int i = 0; i < 5; i++) {
                // Arc i sits 3i + 6 ahead of the eye along z, so (z - 6) / 3 rounds back to i.
                class_243 a = eye.method_1031(-2, 0, 3 * i + 6);
                send(game, FxPayload.Kind.ARC, a, a.method_1031(4, 0, 0), ArcStyle.CHAIN, i);
            }
            Set<Integer> bands = new TreeSet<>();
            arcVertices(game).forEach(v -> bands.add(Math.round((v.z() - 6) / 3)));
            assertEquals(3, FxClient.activeArcs());
            // With a cap of 3, the five sends leave only bands 2, 3 and 4, so the two oldest were
            // dropped.
            assertEquals(Set.of(2, 3, 4), bands);
        });
        // With a cap of 0 or arcs disabled, impact and ring still draw ARC-layer quads, yet no arc
        // is counted active.
        for (String fx : List.of("\"max_arcs\":0", "\"arcs_enabled\":false")) {
            withFx(fx, game -> {
                class_243 at = game.player.method_19538().method_1031(3, 1, 3);
                StormcallerFx.impact(game.server.getOverworld(), at, 1f, 3);
                StormcallerFx.ring(game.server.getOverworld(), at, 3f);
                assertTrue(game.client.renderFrame(0f).quads(FxRenderTypes.ARC) > 0);
                assertEquals(0, FxClient.activeArcs());
            });
        }
    }

    @Test
    void reducedDrawsThinnerWithoutBranchesAndWithoutSkyFlash() throws Exception {
        List<List<class_4597.Vertex>> arcs = new java.util.ArrayList<>();
        int[] sky = new int[2];
        // Mode 0 uses the defaults and mode 1 uses REDUCED; m is a copy the lambda can capture.
        for (int mode = 0; mode < 2; mode++) {
            int m = mode;
            withFx(m == 0 ? "" : "\"strength\":\"REDUCED\"", game -> {
                class_243 a = game.player.method_19538().method_1031(-3, 3, 6);
                send(game, FxPayload.Kind.ARC, a, a.method_1031(6, 0, 0), ArcStyle.STRONG, 7);
                arcs.add(arcVertices(game));
                game.tick(12);
                // After the arc fades, a strike is sent and a frame rendered so the client world's
                // lightning ticks can be read.
                StormcallerFx.strike(game.server.getOverworld(), a, 10f);
                game.client.renderFrame(0f);
                sky[m] = game.client.field_1687.getLightningTicksLeft();
            });
        }
        // The main bolt comes first and takes the same path in both modes; only FULL adds branches.
        List<class_4597.Vertex> reduced = arcs.get(1);
        assertTrue(reduced.size() < arcs.get(0).size());
        // Measured against that same-length prefix, the reduced bolt spans less height.
        assertTrue(height(reduced) < height(arcs.get(0).subList(0, reduced.size())));
        // A strike lights the sky for 2 ticks in the default mode and not at all in REDUCED.
        assertEquals(2, sky[0]);
        assertEquals(0, sky[1]);
    }

    /**
     * Vertical extent of the vertices: highest y minus lowest.
     */
    static double height(List<class_4597.Vertex> vertices) {
        return vertices.stream().mapToDouble(v -> v.y()).max().orElseThrow()
                - vertices.stream().mapToDouble(v -> v.y()).min().orElseThrow();
    }
}
