// Stand-in for Minecraft's EntityRenderer (intermediary class_897): the base of a renderer for one entity type.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected final class_898 field_4676;
    protected float field_4673;

    protected class_897(class_5617.class_5618 context) {
        this.field_4676 = context.getRenderDispatcher();
    }

    public abstract class_2960 method_3931(T entity);

    /** The base draws nothing of its own (no name label in the stand-in). */
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers,
            int light) {
    }
}
