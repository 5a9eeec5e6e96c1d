// Stand-in for Minecraft's DamageType (intermediary class_8110): a kind of damage (message id and exhaustion).
package net.minecraft;

/**
 * Keeps only the message id and exhaustion; the game's record also has scaling, effects and a
 * death message type.
 */
public record class_8110(String msgId, float exhaustion) {
}
