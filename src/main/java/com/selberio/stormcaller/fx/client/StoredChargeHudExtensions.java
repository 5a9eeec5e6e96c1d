/*
 * Builds a Forge client mob-effect extension that hands drawing of the effect's GUI icon to
 * StoredChargeHud.renderIcon.
 */
package com.selberio.stormcaller.fx.client;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

/**
 * Client-only Forge mob-effect extensions for the {@link StoredChargeHud} icon.
 */
public final class StoredChargeHudExtensions {
    private StoredChargeHudExtensions() {}

    public static IClientMobEffectExtensions extensions() {
        return new IClientMobEffectExtensions() {
            @Override
            public boolean renderGuiIcon(MobEffectInstance instance, Gui gui, GuiGraphics gfx,
                                         int x, int y, float z, float alpha) {
                // The Gui and z arguments are dropped. The boolean from renderIcon goes back to
                // Forge, where true means the icon was drawn and vanilla drawing is skipped.
                return StoredChargeHud.renderIcon(instance, gfx, x, y, alpha);
            }
        };
    }
}
