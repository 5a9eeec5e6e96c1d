// Stand-in for Minecraft's JsonUnbakedModel (intermediary class_793): a block/item model read from its JSON, with parent walk, texture lookup and baking into quads.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class class_793 implements class_1100 {
    private static final String[] FACES = {"down", "up", "north", "south", "west", "east"};

    /** The gui_light setting: lit from the side (true) or from the front. */
    public static final class class_4751 {
        public static final class_4751 SIDE = new class_4751(true);
        public static final class_4751 FRONT = new class_4751(false);

        private final boolean side;

        private class_4751(boolean side) {
            this.side = side;
        }

        public boolean isSide() {
            return side;
        }
    }

    private final @Nullable class_2960 parentId;
    private final List<class_785> elements;
    private final Map<String, String> textures;
    private final @Nullable Boolean ambientOcclusion;
    private final @Nullable class_4751 guiLight;
    private final class_809 transformations;
    private final Map<class_811, class_804> ownTransforms;
    private final List<class_799> overrides;
    private @Nullable class_793 parent;
    /** Set for the built-in markers (e.g. "builtin/generated"). */
    public String id = "";

    public class_793(@Nullable class_2960 parentId, List<class_785> elements, Map<String, String> textures,
            @Nullable Boolean ambientOcclusion, @Nullable class_4751 guiLight, class_809 transformations,
            List<class_799> overrides) {
        this(parentId, elements, textures, ambientOcclusion, guiLight, transformations, overrides,
                new EnumMap<>(class_811.class));
    }

    private class_793(@Nullable class_2960 parentId, List<class_785> elements, Map<String, String> textures,
            @Nullable Boolean ambientOcclusion, @Nullable class_4751 guiLight, class_809 transformations,
            List<class_799> overrides, Map<class_811, class_804> ownTransforms) {
        this.parentId = parentId;
        this.elements = elements;
        this.textures = textures;
        this.ambientOcclusion = ambientOcclusion;
        this.guiLight = guiLight;
        this.transformations = transformations;
        this.overrides = overrides;
        this.ownTransforms = ownTransforms;
    }

    // ---- parsing ----

    public static class_793 method_3430(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        class_2960 parentId = root.has("parent") ? class_2960.method_60654(root.get("parent").getAsString()) : null;
        List<class_785> elements = new ArrayList<>();
        if (root.has("elements")) {
            for (JsonElement element : root.getAsJsonArray("elements")) {
                elements.add(element(element.getAsJsonObject()));
            }
        }
        Map<String, String> textures = new LinkedHashMap<>();
        if (root.has("textures")) {
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("textures").entrySet()) {
                textures.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        Boolean ao = root.has("ambientocclusion") ? root.get("ambientocclusion").getAsBoolean() : null;
        class_4751 guiLight = null;
        if (root.has("gui_light")) {
            // Any value other than front gives side here, where the game throws on a gui_light
            // name it does not know.
            guiLight = "front".equals(root.get("gui_light").getAsString()) ? class_4751.FRONT : class_4751.SIDE;
        }
        Map<class_811, class_804> transforms = new EnumMap<>(class_811.class);
        if (root.has("display")) {
            JsonObject display = root.getAsJsonObject("display");
            for (class_811 mode : class_811.values()) {
                if (display.has(mode.method_15434())) {
                    transforms.put(mode, transformation(display.getAsJsonObject(mode.method_15434())));
                }
            }
        }
        List<class_799> overrides = new ArrayList<>();
        if (root.has("overrides")) {
            for (JsonElement override : root.getAsJsonArray("overrides")) {
                overrides.add(new class_799(class_2960.method_60654(
                        override.getAsJsonObject().get("model").getAsString())));
            }
        }
        return new class_793(parentId, elements, textures, ao, guiLight, class_809.field_4301, overrides,
                transforms);
    }

    private static class_785 element(JsonObject json) {
        // A missing from or to becomes 0 with no range check, where the game's parser requires
        // both and rejects coordinates outside -16..32.
        Vector3f from = vector(json.getAsJsonArray("from"), 0.0f);
        Vector3f to = vector(json.getAsJsonArray("to"), 0.0f);
        Map<String, class_785.Face> faces = new LinkedHashMap<>();
        if (json.has("faces")) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("faces").entrySet()) {
                JsonObject face = entry.getValue().getAsJsonObject();
                float[] uv = null;
                if (face.has("uv")) {
                    JsonArray array = face.getAsJsonArray("uv");
                    uv = new float[] {array.get(0).getAsFloat(), array.get(1).getAsFloat(),
                        array.get(2).getAsFloat(), array.get(3).getAsFloat()};
                }
                int tint = face.has("tintindex") ? face.get("tintindex").getAsInt() : -1;
                // Only the texture, uv and tint index are read, where the game also reads
                // cullface, uv rotation and the element's own rotation.
                faces.put(entry.getKey(), new class_785.Face(face.get("texture").getAsString(), uv, tint));
            }
        }
        boolean shade = !json.has("shade") || json.get("shade").getAsBoolean();
        return new class_785(from, to, faces, shade);
    }

    private static class_804 transformation(JsonObject json) {
        // There is no clamping here, where the game limits the translation to -5..5 after this
        // 1/16 scale and the scale to -4..4.
        Vector3f translation = vector(json.getAsJsonArray("translation"), 0.0f).mul(0.0625f);
        return new class_804(vector(json.getAsJsonArray("rotation"), 0.0f), translation,
                vector(json.getAsJsonArray("scale"), 1.0f));
    }

    private static Vector3f vector(@Nullable JsonArray array, float fallback) {
        if (array == null) {
            return new Vector3f(fallback, fallback, fallback);
        }
        return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
    }

    // ---- parents ----

    @Override
    public Collection<class_2960> method_4755() {
        return parentId == null ? List.of() : List.of(parentId);
    }

    @Override
    public void method_45785(Function<class_2960, class_1100> modelLoader) {
        class_793 model = this;
        java.util.Set<class_793> seen = new java.util.HashSet<>();
        while (model.parentId != null && model.parent == null && seen.add(model)) {
            class_1100 loaded = modelLoader.apply(model.parentId);
            if (!(loaded instanceof class_793 json) || seen.contains(json)) {
                break;
            }
            model.parent = json;
            model = json;
        }
    }

    public class_793 method_3431() {
        class_793 model = this;
        int depth = 0;
        while (model.parent != null && depth++ < 64) {
            model = model.parent;
        }
        return model;
    }

    public List<class_785> method_3433() {
        if (elements.isEmpty() && parent != null) {
            return parent.method_3433();
        }
        return elements;
    }

    /** Follows "#name" references up the parent chain; null when the name is not bound. */
    public @Nullable class_2960 texture(String name) {
        String reference = name.startsWith("#") ? name.substring(1) : name;
        for (int hops = 0; hops < 16; hops++) {
            String value = lookup(reference);
            if (value == null) {
                return null;
            }
            if (!value.startsWith("#")) {
                return class_2960.method_60654(value);
            }
            reference = value.substring(1);
        }
        return null;
    }

    private @Nullable String lookup(String name) {
        for (class_793 model = this; model != null; model = model.parent) {
            String value = model.textures.get(name);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public boolean ambientOcclusion() {
        if (ambientOcclusion != null) {
            return ambientOcclusion;
        }
        return parent == null || parent.ambientOcclusion();
    }

    public class_4751 guiLight() {
        if (guiLight != null) {
            return guiLight;
        }
        return parent == null ? class_4751.SIDE : parent.guiLight();
    }

    /** The transformation of each context: the model's own, else the parent's. */
    public class_809 transformations() {
        Map<class_811, class_804> merged = new EnumMap<>(class_811.class);
        for (class_811 mode : class_811.values()) {
            merged.put(mode, transformation(mode));
        }
        return new class_809(merged.get(class_811.field_4323), merged.get(class_811.field_4320),
                merged.get(class_811.field_4321), merged.get(class_811.field_4322), merged.get(class_811.field_4316),
                merged.get(class_811.field_4317), merged.get(class_811.field_4318), merged.get(class_811.field_4319));
    }

    private class_804 transformation(class_811 mode) {
        class_804 own = ownTransforms.get(mode);
        if (own != null) {
            return own;
        }
        if (transformations != class_809.field_4301) {
            return transformations.method_3503(mode);
        }
        return parent == null ? class_804.IDENTITY : parent.transformation(mode);
    }

    public List<class_799> overrides() {
        return overrides;
    }

    // ---- baking ----

    @Override
    public @Nullable class_1087 method_4753(class_7775 baker, Function<class_4730, class_1058> textureGetter,
            class_3665 settings) {
        // This always bakes quads, where the game returns a built-in model when the root is the
        // block entity marker. The settings are never read, so no model rotation or uv lock
        // applies.
        return method_3446(baker, this, textureGetter, settings, true);
    }

    public class_1087 method_3446(class_7775 baker, class_793 parent, Function<class_4730, class_1058> textureGetter,
            class_3665 settings, boolean hasDepth) {
        // Every quad goes into one list with no face, where the game files faces that have a
        // cullface under that direction.
        List<class_777> quads = new ArrayList<>();
        for (class_785 element : method_3433()) {
            for (String face : FACES) {
                class_785.Face data = element.faces().get(face);
                if (data != null) {
                    quads.add(quad(element, face, data, textureGetter));
                }
            }
        }
        class_2960 particleId = texture("particle");
        class_1058 particle = textureGetter.apply(sprite(particleId));
        return new class_1093(quads, ambientOcclusion(), hasDepth, guiLight().isSide(), particle,
                transformations());
    }

    private class_4730 sprite(@Nullable class_2960 texture) {
        return new class_4730(class_1723.field_21668,
                texture == null ? class_2960.method_60656("missingno") : texture);
    }

    private class_777 quad(class_785 element, String face, class_785.Face data,
            Function<class_4730, class_1058> textureGetter) {
        float x0 = element.from().x() / 16, y0 = element.from().y() / 16, z0 = element.from().z() / 16;
        float x1 = element.to().x() / 16, y1 = element.to().y() / 16, z1 = element.to().z() / 16;
        float[][] corners = switch (face) {
            case "down" -> new float[][] {{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}};
            case "up" -> new float[][] {{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}};
            case "north" -> new float[][] {{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}};
            case "south" -> new float[][] {{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}};
            case "west" -> new float[][] {{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}};
            default -> new float[][] {{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}};
        };
        // A face without a uv takes the whole 0..16 square, where the game derives the uv from the
        // element's bounds on that face's axes.
        float[] uv = data.uv() != null ? data.uv() : new float[] {0, 0, 16, 16};
        float[][] uvs = {{uv[0], uv[1]}, {uv[0], uv[3]}, {uv[2], uv[3]}, {uv[2], uv[1]}};
        class_1058 sprite = textureGetter.apply(sprite(texture(data.texture())));
        return new class_777(corners, uvs, data.tintIndex(), null, sprite, element.shade());
    }

    @Override
    public String toString() {
        return id.isEmpty() ? "JsonUnbakedModel(parent " + parentId + ", " + elements.size() + " elements)" : id;
    }
}
