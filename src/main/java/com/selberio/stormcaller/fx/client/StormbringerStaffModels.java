/*
 * Replaces the staff's item model at load time and attaches the staff's renderer. register() must
 * run before models load: the loading plugin then calls load, which reads the packaged JSON on the
 * executor it is given, and afterwards modify, which receives the resulting Data. Data carries the
 * base and view models as JSON text, the side-lit flag, the particle id and one light value per
 * element. modify hands Data to a new StormbringerUnbakedModel, and only for ITEM_MODEL. When read
 * returns null, no model is replaced.
 */
package com.selberio.stormcaller.fx.client;

import com.selberio.stormcaller.Stormcaller;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.PreparableModelLoadingPlugin;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_765;
import net.minecraft.class_7923;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;

/**
 * Loads the Stormbringer Staff item model, which is written for NeoForge's
 * separate_transforms loader, and replaces it with a
 * {@link StormbringerUnbakedModel}: base is the full model, perspectives hold
 * the models of single views. Elements with light values in neoforge_data are
 * split into their own layers. The item itself is drawn by
 * {@link StormbringerStaffRenderer}.
 */
public final class StormbringerStaffModels {

    static final class_2960 ITEM_ID = Stormcaller.id("staff_stormbringer");
    static final class_2960 ITEM_MODEL = Stormcaller.id("item/staff_stormbringer");
    /**
     * The loader value must equal this string exactly; any other loader makes read return null.
     */
    private static final String SEPARATE_TRANSFORMS = "neoforge:separate_transforms";
    /**
     * Upper bound on how many models elementLight visits while following parent links, so a parent
     * chain that loops back on itself still ends.
     */
    private static final int MAX_PARENTS = 8;

    private StormbringerStaffModels() {
    }

    public static void register() {
        // load runs first and produces Data; modify receives that result once it is ready.
        PreparableModelLoadingPlugin.register(StormbringerStaffModels::load, StormbringerStaffModels::modify);

        // The renderer is bound to the registry entry for ITEM_ID, so that id must already be
        // registered when this runs.
        BuiltinItemRendererRegistry.INSTANCE.register(
            class_7923.field_41178.method_10223(ITEM_ID), new StormbringerStaffRenderer());
    }

    private static CompletableFuture<Data> load(class_3300 resources, Executor executor) {
        return CompletableFuture.supplyAsync(() -> read(resources), executor);
    }

    private static void modify(@Nullable Data data, ModelLoadingPlugin.Context pluginContext) {
        // A null here comes from read rejecting the file, so every model keeps the form the game
        // read.
        if (data == null) {
            return;
        }
        // Each load of ITEM_MODEL gets its own StormbringerUnbakedModel built from the same Data;
        // all other models pass through unchanged.
        pluginContext.modifyModelOnLoad().register((model, context) -> ITEM_MODEL.equals(context.resourceId())
            ? new StormbringerUnbakedModel(data)
            : model);
    }

    /**
     * Reads the packaged file the way NeoForge's separate_transforms loader
     * expects it. Returns null when the file is not in that shape.
     */
    @Nullable
    private static Data read(class_3300 resources) {
        JsonObject root = json(resources, ITEM_MODEL);
        if (root == null || !root.has("loader")
            || !SEPARATE_TRANSFORMS.equals(root.get("loader").getAsString())
            || !root.has("base")) {
            return null;
        }

        JsonObject base = root.getAsJsonObject("base");
        // Keys that name no known context are dropped, and the EnumMap holds one entry per
        // context.
        Map<class_811, String> perspectives = new EnumMap<>(class_811.class);
        if (root.has("perspectives")) {
            for (Map.Entry<String, JsonElement> entry
                : root.getAsJsonObject("perspectives").entrySet()) {
                class_811 context = context(entry.getKey());
                if (context != null) {
                    // The value is stored as JSON text and is parsed again by
                    // StormbringerUnbakedModel.
                    perspectives.put(context, entry.getValue().toString());
                }
            }
        }

        // Only gui_light "front" turns side lighting off.
        boolean sideLit = !root.has("gui_light")
            || !"front".equals(root.get("gui_light").getAsString());
        class_2960 particle = null;
        if (root.has("textures") && root.getAsJsonObject("textures").has("particle")) {
            particle = class_2960.method_12829(
                root.getAsJsonObject("textures").get("particle").getAsString());
        }
        return new Data(
            base.toString(), perspectives, sideLit, particle, elementLight(resources, base));
    }

    /**
     * Follows parent links from base to the first model that has elements, and returns one value
     * per element in element order, with -1 for an element without light. For example, elements
     * [plain, block_light 15] give [-1, packed(15, 0)]. The array is empty when no element has
     * light, when no model within MAX_PARENTS has elements, or when a parent cannot be parsed or
     * read.
     */
    private static int[] elementLight(class_3300 resources, JsonObject base) {
        JsonObject model = base;
        for (int depth = 0; depth < MAX_PARENTS && model != null; depth++) {
            if (model.has("elements")) {
                List<Integer> lights = new ArrayList<>();
                boolean present = false;
                for (JsonElement element : model.getAsJsonArray("elements")) {
                    int light = light(element.getAsJsonObject());
                    // Unlit elements still get a -1 entry so that indices stay aligned with the
                    // elements list; present records whether any element is lit.
                    present |= light >= 0;
                    lights.add(light);
                }
                return present
                    ? lights.stream().mapToInt(Integer::intValue).toArray()
                    : new int[] {};
            }
            if (!model.has("parent")) {
                break;
            }
            class_2960 parent = class_2960.method_12829(model.get("parent").getAsString());
            model = parent == null ? null : json(resources, parent);
        }
        return new int[] {};
    }

    /**
     * A missing key counts as 0, and an element whose block and sky light are both 0 gives -1, the
     * same as one without neoforge_data.
     */
    private static int light(JsonObject element) {
        if (!element.has("neoforge_data")) {
            return -1;
        }
        JsonObject data = element.getAsJsonObject("neoforge_data");
        int block = data.has("block_light") ? data.get("block_light").getAsInt() : 0;
        int sky = data.has("sky_light") ? data.get("sky_light").getAsInt() : 0;
        return block == 0 && sky == 0 ? -1 : class_765.method_23687(block, sky);
    }

    @Nullable
    private static JsonObject json(class_3300 resources, class_2960 id) {
        // For example, ITEM_MODEL maps to models/item/staff_stormbringer.json in the mod's
        // namespace.
        class_2960 path = id.method_45134(inner -> "models/" + inner + ".json");
        Optional<class_3298> resource = resources.method_14486(path);
        if (resource.isEmpty()) {
            return null;
        }
        // Any failure while reading or parsing is logged and gives null, including a file whose
        // top level is not an object; the reader is closed either way.
        try (Reader reader = resource.get().method_43039()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception exception) {
            Stormcaller.LOGGER.warn("Stormcaller: could not read model {} ({})",
                path, exception.toString());
            return null;
        }
    }

    @Nullable
    private static class_811 context(String name) {
        // A linear search that compares the JSON key with the name each value returns from
        // method_15434; an exact match is needed.
        for (class_811 context : class_811.values()) {
            if (context.method_15434().equals(name)) {
                return context;
            }
        }
        return null;
    }

    /**
     * elementLight is either empty, which means no glow layers, or holds exactly one packed light
     * or -1 per element of the model that elementLight found.
     */
    record Data(
        String base,
        Map<class_811, String> perspectives,
        boolean sideLit,
        @Nullable class_2960 particle,
        int[] elementLight
    ) {
    }
}
