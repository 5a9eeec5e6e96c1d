// Stand-in for Minecraft's TexturedRenderLayers (intermediary class_4722): render layers over the block atlas.
package net.minecraft;

public class class_4722 {
    private static final class_1921 ENTITY_TRANSLUCENT_CULL =
            class_1921.method_23689(class_1723.field_21668);

    public static class_1921 method_24076() {
        return ENTITY_TRANSLUCENT_CULL;
    }
}
