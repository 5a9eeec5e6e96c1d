// Stand-in for the RPG armor API's GeoArmorRenderer: a geo-model armor renderer, described by its model, texture and glow layer.
package net.rpg_foundation.armor_api.client;

import net.minecraft.class_2960;

public final class GeoArmorRenderer {
    private final class_2960 model;
    private final class_2960 texture;
    private final boolean glow;

    private GeoArmorRenderer(class_2960 model, class_2960 texture, boolean glow) {
        this.model = model;
        this.texture = texture;
        this.glow = glow;
    }

    public static GeoArmorRenderer of(class_2960 model, class_2960 texture) {
        return new GeoArmorRenderer(model, texture, false);
    }

    /** The same renderer with an emissive layer. */
    public GeoArmorRenderer glow() {
        return new GeoArmorRenderer(model, texture, true);
    }

    public class_2960 model() {
        return model;
    }

    public class_2960 texture() {
        return texture;
    }

    public boolean glows() {
        return glow;
    }

    @Override
    public String toString() {
        return "geo armor " + model + " texture " + texture + (glow ? " with glow" : "");
    }
}
