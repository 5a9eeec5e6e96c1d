/*
 * A harmful status effect that, when applied, puts one speed modifier sized by the configured
 * SLOW_AMOUNT on the entity and takes it off again on removal; both overrides find it through the
 * shared MODIFIER_ID.
 */
package com.selberio.stormcaller.shock;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.config.StormcallerConfig;

import net.minecraft.class_1291;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_2960;
import net.minecraft.class_4081;
import net.minecraft.class_5131;
import net.minecraft.class_5134;

/** Movement slow whose strength comes from the config ({@code SLOW_AMOUNT}). */
public class ShockSlowEffect extends class_1291 {
    /**
     * The same id is used to add and to remove, so removal finds exactly the modifier this effect
     * added.
     */
    private static final class_2960 MODIFIER_ID = Stormcaller.id("shock_slow");

    public ShockSlowEffect() {
        super(class_4081.field_18272, ShockedEffect.COLOR);
    }

    @Override
    public void method_5555(class_5131 attributes, int amplifier) {
        super.method_5555(attributes, amplifier);
        class_1324 speed = attributes.method_45329(class_5134.field_23719);
        if (speed != null) {
            // Removing first keeps a single modifier when the effect is applied again; the amount
            // is read from config on each application, and the amplifier does not change it.
            speed.method_6200(MODIFIER_ID);
            speed.method_26835(new class_1322(MODIFIER_ID, -StormcallerConfig.get(StormcallerConfig.SLOW_AMOUNT), class_1322.class_1323.field_6331));
        }
    }

    @Override
    public void method_5562(class_5131 attributes) {
        super.method_5562(attributes);
        class_1324 speed = attributes.method_45329(class_5134.field_23719);
        if (speed != null) speed.method_6200(MODIFIER_ID);
    }
}
