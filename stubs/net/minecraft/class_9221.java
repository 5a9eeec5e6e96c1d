// Stand-in for Minecraft's DataTracked (intermediary class_9221): something that owns a data tracker and hears of its changes.
package net.minecraft;

public interface class_9221 {
    /** Called after a tracked value changed. */
    default void onTrackedDataSet(class_2940<?> data) {
    }
}
