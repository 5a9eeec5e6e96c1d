// Stand-in for Minecraft's BakedModelManager (intermediary class_1092): the baked models of the last resource load, by model id.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_1092 {
    private final Map<class_1091, class_1087> models = new LinkedHashMap<>();
    /**
     * An empty model with no quads, whereas Minecraft's missing model is a textured cube.
     */
    private final class_1087 missing = new class_1093(List.of(), false, false, true,
            new class_1058(new class_4730(class_1723.field_21668, class_2960.method_60656("missingno"))),
            class_809.field_4301);

    public class_1087 method_4742(class_1091 id) {
        return models.getOrDefault(id, missing);
    }

    /** Replaces every model with the result of a new load. */
    public void replace(Map<class_1091, class_1087> loaded) {
        models.clear();
        models.putAll(loaded);
    }

    public Map<class_1091, class_1087> models() {
        return models;
    }
}
