/*
 * An effect type with no behavior of its own: the constructor only passes class_4081.field_18271
 * and the color up to class_1291.
 */
package com.selberio.stormcaller.spell;

import net.minecraft.class_1291;
import net.minecraft.class_4081;

/** Storm Ward: a beneficial effect in the given color; the spells that grant it do the rest. */
public class StormWardEffect extends class_1291 {

    public StormWardEffect(int color) {
        super(class_4081.field_18271, color);
    }
}
