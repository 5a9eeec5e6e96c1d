/*
 * Replaces the HUD icon of the Stored Charge effect with its texture and a right-aligned charge
 * count. renderIcon is the only entry point, and it returns false so every other effect keeps its
 * default icon.
 */
package com.selberio.stormcaller.fx.client;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.shock.StormcallerEffects;

import net.minecraft.class_1293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * The HUD icon of Stored Charge: the effect's icon with the number of stored charges in its
 * lower right corner. The HUD draws the frame behind it; this replaces only the icon.
 */
public final class StoredChargeHud {
    private static final class_2960 ICON = Stormcaller.id("textures/mob_effect/stored_charge.png");
    private static final int ICON_SIZE = 18;
    private static final int COUNT_COLOR = 0xFFE9D66B;

    private StoredChargeHud() {
    }

    /**
     * Draws the icon of {@code instance} at the HUD slot x, y (the slot's frame corner) with
     * the given alpha. The count is the amplifier plus one, as StoredCharge.charges reads it.
     * Returns whether it drew; false for any other effect, so the caller keeps the plain icon.
     */
    public static boolean renderIcon(class_1293 instance, class_332 graphics, int x, int y, float alpha) {
        if (!instance.method_55654(StormcallerEffects.STORED_CHARGE)) {
            return false;
        }
        // Amplifier 2 gives a count of 3 and amplifier 0 gives 1, so the count never shows 0.
        int charges = instance.method_5578() + 1;
        graphics.method_51422(1.0f, 1.0f, 1.0f, alpha);
        // The 18 by 18 texture sits 3 pixels in from the slot corner and covers x+3 to x+21; the
        // count below aligns to that same right and bottom edge.
        graphics.method_25290(ICON, x + 3, y + 3, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
        // Sets all four values back to 1 so the alpha passed in is not left on graphics for
        // whatever it draws next.
        graphics.method_51422(1.0f, 1.0f, 1.0f, 1.0f);

        class_327 font = class_310.method_1551().field_1772;
        String count = Integer.toString(charges);
        // Alpha goes into the text color; nearly transparent text is skipped by the game's font, so keep a floor.
        int textAlpha = Math.max(4, Math.round(alpha * 255.0f));
        // With the floor, alpha 0 gives 4, alpha 0.5 gives 128 and alpha 1 gives 255; that value
        // fills the top byte while the low 24 bits of COUNT_COLOR stay as they are.
        int color = textAlpha << 24 | (COUNT_COLOR & 0xFFFFFF);
        // The count is right-aligned: text of width w starts at x+21-w, so a two-digit count grows
        // leftward over the icon; the y offset uses the font's field_2000 plus one.
        graphics.method_51433(font, count, x + 3 + ICON_SIZE - font.method_1727(count), y + 3 + ICON_SIZE - font.field_2000 + 1,
                color, true);
        return true;
    }
}
