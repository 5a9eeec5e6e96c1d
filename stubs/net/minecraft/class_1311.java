// Stand-in for Minecraft's SpawnGroup (intermediary class_1311): the spawn group an entity type belongs to.
package net.minecraft;

/**
 * Only three of the game's spawn groups are here.
 */
public enum class_1311 {
    /** MISC */
    field_17715,
    MONSTER,
    CREATURE
}
