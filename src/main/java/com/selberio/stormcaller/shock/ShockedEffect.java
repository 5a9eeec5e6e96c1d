package com.selberio.stormcaller.shock;

import net.minecraft.class_1291;
import net.minecraft.class_4081;
import net.spell_engine.api.effect.Synchronized;

/** Marker effect for shocked entities, synchronized to clients. */
public class ShockedEffect extends class_1291 {
    /**
     * ShockSlowEffect, CHARGED_ROLL and GalvanicRush share this color.
     */
    public static final int COLOR = 0xFFFF66;

    public ShockedEffect() {
        super(class_4081.field_18272, COLOR);
        // The true flag makes the shocked state synchronized to clients, as the class comment
        // states.
        Synchronized.configure(this, true);
    }
}
