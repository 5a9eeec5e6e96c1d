// Stand-in for Minecraft's WorldView (intermediary class_4538): a block view that knows its side and dimension.
package net.minecraft;

public interface class_4538 extends class_1922 {
    /** isClient */
    boolean method_8608();

    /** getDimension */
    class_2874 method_8597();
}
