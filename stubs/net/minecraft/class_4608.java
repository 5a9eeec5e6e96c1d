// Stand-in for Minecraft's OverlayTexture (intermediary class_4608): the packed overlay coordinates.
package net.minecraft;

public class class_4608 {
    /** u = 0, v = 10 packed as u | v << 16: no hurt tint, no white flash. */
    public static final int field_21444 = 10 << 16;
}
