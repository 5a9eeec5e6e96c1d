/*
 * Tests the Stormbringer Staff's own model path from loading to drawing. The loaded model must be
 * a StormbringerBakedModel whose layers each carry a packed light, where -1 means the layer takes
 * the world light. The renderer must draw those layers with arcs in FxRenderTypes.ARC while the
 * staff is held, and without arcs in the GUI view. The bake helper writes model JSON into a temp
 * directory and serves it through a small in-memory resource manager, so the reader's handling of
 * other shapes, unfitting light data and parent chains can each be checked. The last test swaps
 * the client's shipped model into the map and puts the original back in finally.
 */
package com.selberio.stormcaller.fx.client;

import static org.junit.jupiter.api.Assertions.*;

import com.selberio.stormcaller.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.minecraft.class_1087;
import net.minecraft.class_1088;
import net.minecraft.class_1091;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_765;
import net.minecraft.class_7923;
import net.minecraft.class_811;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Stormbringer Staff model: read, baked into light layers and drawn. */
class StormbringerStaffTest {
    /**
     * Key under which both the client's model map and bake() hold the staff; the swap and restore
     * in the last test use it too.
     */
    static final class_1091 MODEL = class_1091.method_61078(StormbringerStaffModels.ITEM_ID);
    /**
     * One 2x16x2 element with a single north face, left open on purpose: callers close it with "}"
     * or with LIT + "}", so the same box can be given light data or not.
     */
    static final String ELEMENT = "{\"from\":[7,0,7],\"to\":[9,16,9],\"faces\":{\"north\":{\"texture\":\"#staff\"}}";
    /**
     * Light fragment that the reader turns into a layer light of block 12, sky 0, as the
     * parent-walk assertion expects.
     */
    static final String LIT = ",\"neoforge_data\":{\"block_light\":12,\"sky_light\":0}";

    /**
     * A fresh directory for each test; bake() writes model files here and the fake resource
     * manager reads them back from it.
     */
    @TempDir
    Path dir;

    /**
     * A new stack of whatever item is registered under the staff's id, so it always matches the
     * model under test.
     */
    static class_1799 staff() {
        return new class_1799(class_7923.field_41178.method_10223(StormbringerStaffModels.ITEM_ID));
    }

    /**
     * Collects the packed light of every vertex outside the ARC layer, so the arcs' own light
     * never enters the staff's light assertions.
     */
    static Set<Integer> lights(class_310.Frame frame) {
        return frame.batches().stream().filter(b -> !b.layer().equals(FxRenderTypes.ARC))
                .flatMap(b -> b.vertices().stream()).map(class_4597.Vertex::light).collect(Collectors.toSet());
    }

    @Test
    void staffModelLoadsAsLightLayersAndDrawsThemWithCrystalArcsInHandAndTheGuiViewAlone() {
        try (TestGame game = TestGame.start()) {
            // The cast fails if the loading plugin did not replace the staff's model with the
            // layered one.
            StormbringerBakedModel model = (StormbringerBakedModel) game.client.method_1554().method_4742(MODEL);
            // The shipped model has two layers: the first takes the world light, the second is
            // fixed at block 15, sky 15.
            assertEquals(List.of(-1, class_765.method_23687(15, 15)),
                    model.layers().stream().map(StormbringerBakedModel.Layer::light).toList());
            game.player.setMainHandStack(staff());
            int arcFrames = 0;
            for (int i = 0; i < 80; i++) {
                game.tick(1);
                class_310.Frame frame = game.client.renderFrame(0f);
                // In this world the unlit layer gets block 0, sky 15, while the lit layer stays at
                // 15, 15 on every one of the 80 frames.
                assertEquals(Set.of(class_765.method_23687(0, 15), class_765.method_23687(15, 15)), lights(frame));
                // Arcs need not appear on every frame, so frames with arc quads are counted and
                // only at least one is required.
                arcFrames += frame.quads(FxRenderTypes.ARC) > 0 ? 1 : 0;
            }
            assertTrue(arcFrames > 0);
            class_4597.class_4598 gui = new class_4597.class_4598();
            game.client.method_1480().renderItem(staff(), class_811.field_4317, 0xF000F0,
                    class_4608.field_21444, new class_4587(), gui);
            gui.draw();
            // The GUI view gives a single batch of two quads, so nothing is drawn in the ARC
            // layer.
            assertEquals(List.of(2), gui.takeDrawn().stream().map(class_4597.Batch::quads).toList());
        }
    }

    @Test
    void crystalArcsOffDrawsNoArcs() throws Exception {
        // withConfig runs the body in a game started with this client config, which turns the
        // crystal arcs off.
        FxClientTest.withConfig("{\"items\":{\"crystal_arcs\":false}}", game -> {
            game.player.setMainHandStack(staff());
            for (int i = 0; i < 80; i++) {
                game.tick(1);
                // Checked on all 80 frames, not only on the last one.
                assertEquals(0, game.client.renderFrame(0f).quads(FxRenderTypes.ARC));
            }
        });
    }

    /** Bakes the staff from the given model files as the client's model load does. */
    class_1087 bake(Map<String, String> models) throws Exception {
        // Each key is a path under dir without ".json"; parent directories are created so keys
        // such as "item/p1" work.
        for (Map.Entry<String, String> model : models.entrySet()) {
            Path file = dir.resolve(model.getKey() + ".json");
            Files.createDirectories(file.getParent());
            Files.writeString(file, model.getValue());
        }
        // The lookup strips "models/" from the id's path and ignores the namespace, so
        // "stormcaller:item/p1" reads dir/item/p1.json; any model without a file, such as
        // "minecraft:item/handheld", yields empty.
        class_3300 resources = new class_3300() {
            @Override
            public Optional<class_3298> method_14486(class_2960 id) {
                Path file = dir.resolve(id.method_12832().substring("models/".length()));
                return Files.exists(file) ? Optional.of(new class_3298("test", file)) : Optional.empty();
            }

            @Override
            public Set<String> method_14487() {
                // Only the stormcaller namespace is reported.
                return Set.of("stormcaller");
            }

            @Override
            public List<class_3298> method_14489(class_2960 id) {
                // At most the one file that method_14486 finds.
                return method_14486(id).stream().toList();
            }

            @Override
            public Map<class_2960, class_3298> method_14488(String path, Predicate<class_2960> filter) {
                // Listing returns nothing, so only the models requested by id are loaded.
                return Map.of();
            }
        };
        // The plugins run over this same resource manager as the client's load does; only the
        // staff is baked and its result is taken out by MODEL.
        class_1088 loader = new class_1088(resources, List.of(ModelLoadingPlugin.runPlugins(resources).invoker()));
        return loader.bakeItems(List.of(StormbringerStaffModels.ITEM_ID)).get(MODEL);
    }

    @Test
    void readerRulesWrongShapeLightCountAndParentWalkWithBrighterLight() throws Exception {
        // Only boots, without starting a game: registries are needed for baking and for staff().
        TestGame.boot();
        String textures = "\"textures\":{\"staff\":\"stormcaller:item/staff_stormbringer\"}";
        // another shape: the model is left as it is, so the renderer draws nothing
        assertFalse(bake(Map.of("item/staff_stormbringer", "{\"parent\":\"minecraft:item/handheld\"}"))
                instanceof StormbringerBakedModel);
        // light data that does not fit the elements: one layer with the world light
        String base = "{" + textures + ",\"elements\":[" + ELEMENT + "}," + ELEMENT + "}]}";
        // base has two elements but the light array holds one value, so the count does not fit and
        // the whole model falls back to a single world-lit layer.
        StormbringerBakedModel unfit = (StormbringerBakedModel) new class_1088(null, List.of()).bake(
                new StormbringerUnbakedModel(new StormbringerStaffModels.Data(base, Map.of(), true, null,
                        new int[] {class_765.method_23687(12, 0)})));
        assertEquals(List.of(-1), unfit.layers().stream().map(StormbringerBakedModel.Layer::light).toList());
        // the lights come from the first parent with elements
        StormbringerBakedModel walked = (StormbringerBakedModel) bake(Map.of(
                "item/staff_stormbringer", "{\"loader\":\"neoforge:separate_transforms\",\"base\":{\"parent\":"
                        + "\"stormcaller:item/p1\"," + textures + "}}",
                "item/p1", "{\"parent\":\"stormcaller:item/p2\"}",
                "item/p2", "{\"elements\":[" + ELEMENT + "}," + ELEMENT + LIT + "}]}"));
        // The top model only wraps a base whose parent p1 has no elements, so p2's elements are
        // used: the plain one gives -1 and the one with LIT gives block 12, sky 0.
        assertEquals(List.of(-1, class_765.method_23687(12, 0)),
                walked.layers().stream().map(StormbringerBakedModel.Layer::light).toList());
        // drawn in world light block 3, sky 15: the lit layer takes the larger of each part
        class_1087 shipped = class_310.method_1551().method_1554().models().put(MODEL, walked);
        try {
            class_4597.class_4598 out = new class_4597.class_4598();
            new StormbringerStaffRenderer().render(staff(), class_811.field_4317, new class_4587(), out,
                    class_765.method_23687(3, 15), class_4608.field_21444);
            out.draw();
            // Traced from light block 3, sky 15: the unlit layer keeps (3, 15), and the lit layer
            // takes max(3, 12) = 12 and max(15, 0) = 15, which gives (12, 15).
            assertEquals(Set.of(class_765.method_23687(3, 15), class_765.method_23687(12, 15)),
                    out.takeDrawn().stream().flatMap(b -> b.vertices().stream()).map(class_4597.Vertex::light)
                            .collect(Collectors.toSet()));
        } finally {
            class_310.method_1551().method_1554().models().put(MODEL, shipped);
        }
    }
}
