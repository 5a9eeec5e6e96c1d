// Stand-in for Minecraft's FeatureFlag (intermediary class_7696): a named feature an item may require.
package net.minecraft;

public final class class_7696 {
    private final class_2960 id;

    public class_7696(class_2960 id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
