// Stand-in for Minecraft's Sprite (intermediary class_1058): a texture on an atlas, spanning the whole 0..1 uv range here.
package net.minecraft;

public class class_1058 {
    private final class_4730 id;

    public class_1058(class_4730 id) {
        this.id = id;
    }

    /** Maps a 0..16 model uv to the atlas uv (one sprite fills the atlas in the stand-in). */
    public float u(float modelU) {
        return modelU / 16.0f;
    }

    public float v(float modelV) {
        return modelV / 16.0f;
    }

    @Override
    public String toString() {
        return id.texture().toString();
    }
}
