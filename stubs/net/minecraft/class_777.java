// Stand-in for Minecraft's BakedQuad (intermediary class_777): four corner positions (block units) and uvs with its face, sprite and tint index.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Corners and uvs are kept as float arrays, where the game packs each vertex into one int array.
 */
public class class_777 {
    private final float[][] positions;
    private final float[][] uvs;
    private final int tintIndex;
    private final @Nullable class_2350 face;
    private final class_1058 sprite;
    private final boolean shade;

    public class_777(float[][] positions, float[][] uvs, int tintIndex, @Nullable class_2350 face,
            class_1058 sprite, boolean shade) {
        this.positions = positions;
        this.uvs = uvs;
        this.tintIndex = tintIndex;
        this.face = face;
        this.sprite = sprite;
        this.shade = shade;
    }

    public float[][] positions() {
        return positions;
    }

    public float[][] uvs() {
        return uvs;
    }

    public class_1058 sprite() {
        return sprite;
    }
}
