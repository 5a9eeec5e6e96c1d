// Stand-in for Minecraft's ItemModelGenerator (intermediary class_801): turns the layerN textures of a flat item model into thin elements.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.joml.Vector3f;

public class class_801 {
    public class_801() {
    }

    /** One flat element per bound layer texture, front and back face, half a pixel thick. */
    public class_793 method_3479(Function<class_4730, class_1058> textureGetter, class_793 model) {
        List<class_785> elements = new ArrayList<>();
        Map<String, String> textures = new LinkedHashMap<>();
        for (int layer = 0; layer < 5; layer++) {
            String key = "layer" + layer;
            class_2960 texture = model.texture(key);
            if (texture == null) {
                break;
            }
            textures.put(key, texture.toString());
            Map<String, class_785.Face> faces = new LinkedHashMap<>();
            faces.put("south", new class_785.Face("#" + key, new float[] {0, 0, 16, 16}, layer));
            faces.put("north", new class_785.Face("#" + key, new float[] {16, 0, 0, 16}, layer));
            // Only the front and back faces are made, where the game also adds edge faces around
            // each opaque pixel of the layer sprite. The textureGetter is never called here.
            elements.add(new class_785(new Vector3f(0, 0, 7.5f), new Vector3f(16, 16, 8.5f), faces, true));
        }
        class_2960 particle = model.texture("particle");
        if (particle != null) {
            textures.put("particle", particle.toString());
        } else if (textures.containsKey("layer0")) {
            textures.put("particle", textures.get("layer0"));
        }
        class_793 generated = new class_793(null, elements, textures, false, class_793.class_4751.FRONT,
                model.transformations(), model.overrides());
        return generated;
    }
}
