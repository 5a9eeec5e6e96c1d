// Stand-in for Minecraft's ModelLoader (intermediary class_1088): reads item models from the client resources, lets Fabric's model plugins modify them, resolves parents and bakes them.
package net.minecraft;

import java.io.Reader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;

import org.jetbrains.annotations.Nullable;

public class class_1088 {
    public static final class_793 field_5400 = marker("builtin/generated");
    public static final class_793 BLOCK_ENTITY_MARKER = marker("builtin/entity");
    /** Answered for a model id without a file. */
    public static final class_793 MISSING = marker("builtin/missing");

    private final class_3300 resources;
    private final List<ModelModifier.OnLoad> onLoad;
    private final Map<class_2960, class_1100> models = new HashMap<>();
    /** Model ids asked for but not found, in order. */
    public final List<class_2960> missing = new java.util.ArrayList<>();

    private static class_793 marker(String id) {
        class_793 model = new class_793(null, List.of(), Map.of(), null, null, class_809.field_4301, List.of());
        model.id = id;
        return model;
    }

    public class_1088(class_3300 resources, List<ModelModifier.OnLoad> onLoad) {
        this.resources = resources;
        this.onLoad = onLoad;
    }

    /** The unbaked model of an id ("ns:item/x"), read once, then passed through every OnLoad modifier. */
    public class_1100 getOrLoadModel(class_2960 id) {
        class_1100 known = models.get(id);
        if (known != null) {
            return known;
        }
        class_1100 model = read(id);
        for (ModelModifier.OnLoad modifier : onLoad) {
            class_2960 resourceId = id;
            model = modifier.modifyModelOnLoad(model, new ModelModifier.OnLoad.Context() {
                @Override
                public class_2960 resourceId() {
                    return resourceId;
                }
            });
        }
        models.put(id, model);
        return model;
    }

    private class_1100 read(class_2960 id) {
        String path = id.method_12832();
        if (path.startsWith("builtin/")) {
            return path.equals("builtin/generated") ? field_5400 : BLOCK_ENTITY_MARKER;
        }
        class_2960 file = id.method_45134(inner -> "models/" + inner + ".json");
        Optional<class_3298> resource = resources.method_14486(file);
        if (resource.isPresent()) {
            try (Reader reader = resource.get().method_43039()) {
                StringBuilder json = new StringBuilder();
                char[] buffer = new char[4096];
                for (int n; (n = reader.read(buffer)) > 0; ) {
                    json.append(buffer, 0, n);
                }
                return class_793.method_3430(json.toString());
            } catch (Exception e) {
                System.out.println("[ModelLoader] could not read model " + file + ": " + e);
                missing.add(id);
                return MISSING;
            }
        }
        // The vanilla flat item parents are part of the game itself, so the stand-in supplies them.
        if (id.method_12836().equals("minecraft") && (path.equals("item/generated") || path.equals("item/handheld"))) {
            return new class_793(class_2960.method_60656("builtin/generated"), List.of(), Map.of(), null, null,
                    class_809.field_4301, List.of());
        }
        missing.add(id);
        return MISSING;
    }

    /** Resolves the parents of a model, then bakes it (flat item models through the item model generator). */
    public @Nullable class_1087 bake(class_1100 model) {
        model.method_45785(this::getOrLoadModel);
        // Each texture gets a new sprite that fills the whole atlas, whereas Minecraft looks up
        // the sprite stitched into its atlas.
        Function<class_4730, class_1058> sprites = class_1058::new;
        class_7775 baker = this::getOrLoadModel;
        if (model instanceof class_793 json && json.method_3431() == field_5400) {
            return new class_801().method_3479(sprites, json).method_3446(baker, json, sprites, class_3665.IDENTITY, false);
        }
        return model.method_4753(baker, sprites, class_3665.IDENTITY);
    }

    /** Loads and bakes the inventory model of every item id whose model file exists. */
    public Map<class_1091, class_1087> bakeItems(Iterable<class_2960> itemIds) {
        Map<class_1091, class_1087> baked = new LinkedHashMap<>();
        for (class_2960 itemId : itemIds) {
            class_2960 modelId = itemId.method_45134(path -> "item/" + path);
            class_1100 model = getOrLoadModel(modelId);
            if (model == MISSING) {
                continue;
            }
            try {
                class_1087 result = bake(model);
                if (result != null) {
                    baked.put(class_1091.method_61078(itemId), result);
                }
            } catch (RuntimeException e) {
                System.out.println("[ModelLoader] could not bake " + modelId + ": " + e);
            }
        }
        return baked;
    }
}
