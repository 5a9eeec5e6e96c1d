// Stand-in for Minecraft's BlockView (intermediary class_1922): block states and block raycasts.
package net.minecraft;

/**
 * Minecraft's BlockView also has getBlockEntity and getFluidState.
 */
public interface class_1922 {
    /** getBlockState */
    class_2680 method_8320(class_2338 pos);

    /** raycast */
    class_3965 method_17742(class_3959 context);
}
