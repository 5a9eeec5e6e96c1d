// Stand-in for Minecraft's ModelElement (intermediary class_785): a box from/to in 0..16 model units with its textured faces.
package net.minecraft;

import java.util.Map;

import org.joml.Vector3f;

public class class_785 {
    /** One face: the texture reference ("#name" or an id), the uv rectangle and the tint index. */
    public record Face(String texture, float[] uv, int tintIndex) {
    }

    private final Vector3f from;
    private final Vector3f to;
    /**
     * Faces are keyed by direction name, where the game keys them by Direction and also keeps a
     * rotation for the element.
     */
    private final Map<String, Face> faces;
    private final boolean shade;

    public class_785(Vector3f from, Vector3f to, Map<String, Face> faces, boolean shade) {
        this.from = from;
        this.to = to;
        this.faces = faces;
        this.shade = shade;
    }

    public Vector3f from() {
        return from;
    }

    public Vector3f to() {
        return to;
    }

    /** Faces by direction name: down, up, north, south, west, east. */
    public Map<String, Face> faces() {
        return faces;
    }

    public boolean shade() {
        return shade;
    }
}
