package com.selberio.stormcaller.mixin.fabric.client;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.fx.client.StoredChargeHud;
import com.selberio.stormcaller.fx.client.StoredChargeHudCheck;
import com.selberio.stormcaller.shock.StormcallerEffects;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.List;

import net.minecraft.class_1293;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

// Draws the HUD icon of Stored Charge in place of the icon the vanilla HUD would queue.
@Mixin(class_329.class)
public abstract class GuiEffectIconMixin {

    /**
     * Set after the first exception from the custom draw and never cleared here, so the plain icon
     * stays in use until the game restarts.
     */
    @Unique
    private static boolean stormcaller$failed;

    /**
     * With require = 0, a missed target leaves vanilla icon drawing unchanged instead of failing.
     * The ordinals pick locals by position among locals of the same type in method_1765.
     */
    @WrapOperation(
            method = "method_1765",
            require = 0,
            at = @At(value = "INVOKE", target = "Ljava/util/List;add(Ljava/lang/Object;)Z"))
    private boolean stormcaller$storedChargeIcon(List<Object> icons, Object icon, Operation<Boolean> original,
            @Local(argsOnly = true) class_332 graphics,
            @Local class_1293 instance,
            @Local(ordinal = 4) int x,
            @Local(ordinal = 5) int y,
            @Local(ordinal = 1) float alpha) {
        // Only this effect is custom, every other icon keeps its vanilla path.
        // If drawing throws once, the plain icon is used from then on.
        if (instance.method_55654(StormcallerEffects.STORED_CHARGE) && !stormcaller$failed) {
            // Called before drawing, so it also runs when renderIcon returns false or throws.
            StoredChargeHudCheck.drawn();
            try {
                if (StoredChargeHud.renderIcon(instance, graphics, x, y, alpha)) {
                    // Skipping add keeps the vanilla icon out of the list, so only the custom icon
                    // is shown.
                    return false;
                }
            } catch (RuntimeException e) {
                stormcaller$failed = true;
                Stormcaller.LOGGER.warn(
                        "Stormcaller: the HUD icon of Stored Charge could not be drawn, using the plain icon ({})",
                        e.toString());
            }
        }
        // Reached for other effects, when renderIcon declines, or after a failure.
        return original.call(icons, icon);
    }
}
