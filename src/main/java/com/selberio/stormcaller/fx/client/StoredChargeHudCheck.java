package com.selberio.stormcaller.fx.client;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.shock.StormcallerEffects;

import net.minecraft.class_1293;
import net.minecraft.class_310;
import net.minecraft.class_485;

/**
 * Self-test for the Stored Charge count in the effect HUD. The count is drawn
 * through a hook into the HUD's status-effect drawing; should that hook fail to
 * apply, the count silently goes missing. So: once the effect has been shown
 * for a stretch of frames without the hook firing, a warning is logged once.
 */
public final class StoredChargeHudCheck {
    private static final int FRAMES = 40;
    private static boolean drawnThisFrame;
    private static int missed;
    private static boolean warned;

    private StoredChargeHudCheck() {}

    /** Called from the hook into the status-effect HUD draw. */
    public static void drawn() {
        drawnThisFrame = true;
    }

    /** Called after the HUD has rendered — one frame complete. The count only
     *  runs while the effect should be visible in the HUD; other frames reset
     *  it. */
    public static void afterHud() {
        // The flag is consumed every frame, even after warning, so a stale true never carries into
        // the next frame.
        boolean drawn = drawnThisFrame;
        drawnThisFrame = false;
        // The warning is logged at most once per session because the flag is static and never
        // cleared.
        if (warned) {
            return;
        }
        if (shown()) {
            if (drawn) {
                missed = 0;
            } else if (++missed >= FRAMES) {
                warned = true;
                Stormcaller.LOGGER.warn("Stormcaller: could not hook into Gui#renderEffects (probably changed by another mod); the HUD icon of Stored Charge shows no charge count. Everything else works as usual.");
            }
        } else {
            // Frames where the icon is not expected break the run, so scattered misses never add
            // up to a warning.
            missed = 0;
        }
    }

    private static boolean shown() {
        class_310 mc = class_310.method_1551();
        // Without a player, or while this option flag is set, no effect list is expected.
        if (mc.field_1724 == null || mc.field_1690.field_1842) {
            return false;
        }
        // The HUD skips its effect list while an inventory screen shows the
        // effects itself.
        if (mc.field_1755 instanceof class_485<?> screen && screen.method_38934()) {
            return false;
        }
        class_1293 effect = mc.field_1724.method_6112(StormcallerEffects.STORED_CHARGE);
        // The effect only counts when it is present and its HUD icon is enabled.
        return effect != null && effect.method_5592();
    }
}
