// Stand-in for Minecraft's RenderLayer (intermediary class_1921): a named vertex layout with its texture and blending, used as the key of recorded draws.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1921 {
    /** Vertex layouts the stand-in knows; they only say which attributes a vertex carries. */
    private static final String POSITION_COLOR = "position_color";
    private static final String ENTITY = "position_color_texture_overlay_light_normal";
    private static final class_1921 LIGHTNING = new class_1921("lightning", POSITION_COLOR, true, null);

    private final String name;
    private final String format;
    private final boolean translucent;
    private final @Nullable class_2960 texture;

    private class_1921(String name, String format, boolean translucent, @Nullable class_2960 texture) {
        this.name = name;
        this.format = format;
        this.translucent = translucent;
        this.texture = texture;
    }

    public static class_1921 method_23578(class_2960 texture) {
        return new class_1921("entity_cutout_no_cull", ENTITY, false, texture);
    }

    public static class_1921 method_23580(class_2960 texture) {
        return new class_1921("entity_translucent", ENTITY, true, texture);
    }

    /** getEntityTranslucentCull */
    public static class_1921 method_23689(class_2960 texture) {
        return new class_1921("entity_translucent_cull", ENTITY, true, texture);
    }

    /** getLightning: position-colour quads, blended, no texture. */
    public static class_1921 method_23593() {
        return LIGHTNING;
    }

    @Override
    public boolean equals(Object o) {
        // Layers with the same name, format, blending and texture are equal here even as separate
        // objects; Minecraft caches one layer per texture and compares layers by identity.
        return o instanceof class_1921 other && name.equals(other.name) && format.equals(other.format)
                && translucent == other.translucent && java.util.Objects.equals(texture, other.texture);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(name, format, translucent, texture);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }
}
