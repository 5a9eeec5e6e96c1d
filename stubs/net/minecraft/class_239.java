// Stand-in for Minecraft's HitResult (intermediary class_239): where a ray or a collision query ended and what it hit.
package net.minecraft;

public abstract class class_239 {
    protected final class_243 pos;

    protected class_239(class_243 pos) {
        this.pos = pos;
    }

    /** getType */
    public abstract class_239.class_240 method_17783();

    /** getPos */
    public class_243 method_17784() {
        return pos;
    }

    /** Stand-in for HitResult.Type. */
    public enum class_240 {
        /** MISS */
        field_1333,
        BLOCK,
        ENTITY
    }
}
