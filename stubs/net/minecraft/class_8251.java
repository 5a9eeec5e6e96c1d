// Stand-in for Minecraft's VertexSorter (intermediary class_8251): how translucent quads are sorted; only identity matters here.
package net.minecraft;

/**
 * Holds only a name and sorts nothing; the game's sorter computes an order for the vertices.
 */
public final class class_8251 {
    public static final class_8251 field_43361 = new class_8251("by_z");
    public static final class_8251 BY_DISTANCE = new class_8251("by_distance");

    private final String name;

    private class_8251(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
