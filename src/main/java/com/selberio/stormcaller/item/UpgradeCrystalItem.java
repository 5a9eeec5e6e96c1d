/*
 * Upgrade crystal item whose tooltip adds a hint, a blank line, a shared applies-to header and an
 * indented, colored line chosen by the word given at construction; StormcallerItems creates the
 * lost and forgotten crystals with it.
 */
package com.selberio.stormcaller.item;

import com.selberio.stormcaller.Stormcaller;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5244;

public class UpgradeCrystalItem extends class_1792 {
    private static final class_2561 APPLIES_TO = class_2561.method_43471(class_156.method_646("item", class_2960.method_60656("smithing_template.applies_to"))).method_27692(class_124.field_1080);

    private static final class_2561 HINT = class_2561.method_43471(class_156.method_646("item", Stormcaller.id("upgrade_crystal.hint"))).method_27692(class_124.field_1080);

    private final class_2561 appliesTo;

    /** which: "lost" or "forgotten"; selects the translated "applies to" line of the tooltip. */
    public UpgradeCrystalItem(class_1792.class_1793 settings, String which) {
        super(settings);

        // The key comes from appliesToKey, so other code can build the same key.
        this.appliesTo = class_2561.method_43471(appliesToKey(which));
    }

    /**
     * Example: "lost" gives a key built from "item" and the id "upgrade_crystal.lost.applies_to".
     */
    public static String appliesToKey(String which) {
        return class_156.method_646("item", Stormcaller.id("upgrade_crystal." + which + ".applies_to"));
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // Lines from the base class come first, and the four added lines follow in this order.
        super.method_7851(stack, context, tooltip, type);

        tooltip.add(HINT);

        tooltip.add(class_5244.field_39003);

        tooltip.add(APPLIES_TO);

        tooltip.add(class_5244.method_48320().method_10852(this.appliesTo).method_27692(class_124.field_1078));
    }
}
