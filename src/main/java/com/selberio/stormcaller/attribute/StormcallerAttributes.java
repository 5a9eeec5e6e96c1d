package com.selberio.stormcaller.attribute;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.platform.Services;

import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1324;
import net.minecraft.class_1329;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_7924;

/**
 * Custom entity attributes, registered through the service layer.
 */
public final class StormcallerAttributes {
    public static final class_2960 SHOCK_CHANCE_ID = Stormcaller.id("shock_chance");

    /**
     * Shock chance in percent, synced to the client. Base and minimum are 100 percent, the maximum
     * is 1000 percent.
     */
    public static final class_6880<class_1320> SHOCK_CHANCE = Services.REGISTRY.register(
            class_7924.field_41251,
            SHOCK_CHANCE_ID,
            () -> new class_1329("attribute.name.stormcaller.shock_chance", 100.0, 100.0, 1000.0)
                    .method_26829(true));

    private StormcallerAttributes() {
    }

    /**
     * Adds the shock chance attribute to players. Other entities may lack it, and shockChance then
     * gives 0.
     */
    public static void register() {
        Services.REGISTRY.addPlayerAttribute(SHOCK_CHANCE);
    }

    /** Shock value from {@link #SHOCK_CHANCE}: 0.0 at the base of 100 percent, 9.0 at 1000 percent. */
    public static double shockChance(class_1309 entity) {
        // Null when the entity has no such attribute.
        class_1324 instance = entity.method_5996(SHOCK_CHANCE);
        if (instance == null) {
            return 0.0;
        }
        // Example: 250 percent gives 2.5 - 1 = 1.5. The max keeps the result at 0 or above even
        // below the 100 percent base.
        return Math.max(0.0, instance.method_6194() / 100.0 - 1.0);
    }
}
