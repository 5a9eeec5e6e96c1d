// Stand-in for Minecraft's StatusEffectCategory (intermediary class_4081): whether an effect helps or harms.
package net.minecraft;

public enum class_4081 {
    /** BENEFICIAL */
    field_18271,
    /** HARMFUL */
    field_18272,
    /** NEUTRAL */
    NEUTRAL
}
