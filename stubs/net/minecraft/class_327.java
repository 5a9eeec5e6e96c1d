// Stand-in for Minecraft's TextRenderer (intermediary class_327): measures text with a fixed 6-pixel advance per character.
package net.minecraft;

public class class_327 {
    public final int field_2000 = 9;

    public int method_1727(String text) {
        // The game measures each glyph's own width.
        return text.length() * 6;
    }
}
