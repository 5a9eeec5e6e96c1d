// Stand-in for Minecraft's Transformation (intermediary class_804): rotation (degrees), translation and scale of one display context.
package net.minecraft;

import org.joml.Vector3f;

/**
 * Data only, where the game's class also applies itself to a matrix stack.
 */
public class class_804 {
    public static final class_804 IDENTITY =
            new class_804(new Vector3f(), new Vector3f(), new Vector3f(1.0f, 1.0f, 1.0f));

    private final Vector3f rotation;
    private final Vector3f translation;
    private final Vector3f scale;

    public class_804(Vector3f rotation, Vector3f translation, Vector3f scale) {
        this.rotation = rotation;
        this.translation = translation;
        this.scale = scale;
    }

    @Override
    public String toString() {
        return "rotation " + rotation + " translation " + translation + " scale " + scale;
    }
}
