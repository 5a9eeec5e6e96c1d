// Stand-in for Minecraft's TrackedData (intermediary class_2940): the id and kind of one tracked value of an entity class.
package net.minecraft;

public record class_2940<T>(int id, class_2941<T> dataType) {
}
