// Stand-in for Minecraft's RaycastContext (intermediary class_3959): a block ray from start to end with its shape and fluid rules.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_3959 {
    private final class_243 start;
    private final class_243 end;
    private final class_3960 shapeType;
    private final class_242 fluid;
    private final class_3726 shapeContext;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluid, class_3726 shapeContext) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
        this.fluid = fluid;
        this.shapeContext = shapeContext;
    }

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluid, @Nullable class_1297 entity) {
        this(start, end, shapeType, fluid, entity == null ? class_3726.method_16194() : class_3726.of(entity));
    }

    public class_243 getStart() {
        return start;
    }

    public class_243 getEnd() {
        return end;
    }

    /** The shape the ray tests for a block state (every kind sees a solid block as a full cube). */
    public class_265 getBlockShape(class_2680 state, class_1922 world, class_2338 pos) {
        // Ignores the shape type and the shape context; the game picks the collider, outline or
        // visual shape by type.
        return state.method_26220(world, pos);
    }

    /** Stand-in for RaycastContext.FluidHandling. */
    public enum class_242 {
        /** NONE */
        field_1348,
        /** SOURCE_ONLY */
        SOURCE_ONLY,
        /** ANY */
        field_1347,
        /** WATER */
        WATER
    }

    /** Stand-in for RaycastContext.ShapeType. */
    public enum class_3960 {
        /** COLLIDER */
        field_17558,
        /** OUTLINE */
        OUTLINE,
        /** VISUAL */
        VISUAL,
        /** FALLDAMAGE_RESETTING */
        FALLDAMAGE_RESETTING
    }
}
