// Stand-in for Minecraft's ModelOverride (intermediary class_799): one item model override, the model it switches to.
package net.minecraft;

/**
 * Only the model is kept, where the game's override also holds predicate conditions.
 */
public record class_799(class_2960 model) {
}
