// Stand-in for the RPG armor API's ArmorRenderers: which renderer draws each armor item.
package net.rpg_foundation.armor_api.client;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1935;

public final class ArmorRenderers {
    private static final Map<class_1792, GeoArmorRenderer> RENDERERS = new LinkedHashMap<>();

    private ArmorRenderers() {
    }

    public static void register(GeoArmorRenderer renderer, class_1935... items) {
        for (class_1935 item : items) {
            if (item == null) {
                throw new IllegalArgumentException("null armor item for " + renderer);
            }
            RENDERERS.put(item.method_8389(), renderer);
        }
    }

    /** Host side: every armor item with its renderer. */
    public static Map<class_1792, GeoArmorRenderer> registered() {
        return RENDERERS;
    }
}
