// Stand-in for Minecraft's DrawContext (intermediary class_332): records every sprite, texture and text drawn on the HUD, with the shader color in force.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    /** One drawn thing; kind is "sprite" (a GUI sprite), "texture" or "text". */
    public record Drawn(String kind, String what, int x, int y, int width, int height, int color, float alpha) {
        @Override
        public String toString() {
            return String.format(java.util.Locale.ROOT, "%s %s at %d,%d %dx%d color %08x alpha %.2f",
                    kind, what, x, y, width, height, color, alpha);
        }
    }

    public final List<Drawn> drawn = new ArrayList<>();
    private final int width;
    private final int height;
    private float red = 1.0f;
    private float green = 1.0f;
    private float blue = 1.0f;
    private float alpha = 1.0f;

    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_51421() {
        return width;
    }

    /** setShaderColor: tints everything drawn after it. */
    public void method_51422(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /** drawGuiTexture: a sprite of the GUI atlas stretched over the rectangle. */
    public void method_52706(class_2960 sprite, int x, int y, int width, int height) {
        drawn.add(new Drawn("sprite", sprite.toString(), x, y, width, height, shaderColor(), alpha));
    }

    /** drawTexture: a region of a texture file. */
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        // u, v and the texture size are not recorded; the game uses them to pick the region drawn.
        drawn.add(new Drawn("texture", texture.toString(), x, y, width, height, shaderColor(), alpha));
    }

    /** drawText: returns the x after the text. */
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        int textWidth = textRenderer.method_1727(text);
        drawn.add(new Drawn("text", text, x, y, textWidth, textRenderer.field_2000, color, alpha));
        return x + textWidth + (shadow ? 1 : 0);
    }

    private int shaderColor() {
        return Math.round(alpha * 255) << 24 | Math.round(red * 255) << 16 | Math.round(green * 255) << 8
                | Math.round(blue * 255);
    }
}
