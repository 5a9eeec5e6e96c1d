// Stand-in for Minecraft's BasicBakedModel (intermediary class_1093): the baked form of a JSON model, its quads by face.
package net.minecraft;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class class_1093 implements class_1087 {
    private final List<class_777> quads;
    private final boolean ambientOcclusion;
    private final boolean hasDepth;
    private final boolean sideLit;
    private final class_1058 particle;
    private final class_809 transformation;

    public class_1093(List<class_777> quads, boolean ambientOcclusion, boolean hasDepth, boolean sideLit,
            class_1058 particle, class_809 transformation) {
        this.quads = quads;
        this.ambientOcclusion = ambientOcclusion;
        this.hasDepth = hasDepth;
        this.sideLit = sideLit;
        this.particle = particle;
        this.transformation = transformation;
    }

    /** All quads are unculled (face null) in the stand-in; a face query answers none. */
    @Override
    public List<class_777> method_4707(@Nullable class_2680 state, @Nullable class_2350 face, class_5819 random) {
        return face == null ? quads : List.of();
    }

    @Override
    public boolean method_4708() {
        return ambientOcclusion;
    }

    @Override
    public boolean method_4712() {
        return hasDepth;
    }

    @Override
    public boolean method_24304() {
        return sideLit;
    }

    @Override
    public boolean method_4713() {
        return false;
    }

    @Override
    public class_1058 method_4711() {
        return particle;
    }

    @Override
    public class_809 method_4709() {
        return transformation;
    }

    /**
     * Always the empty override list, whereas Minecraft's BasicBakedModel returns the overrides it
     * was built with, which this constructor does not take.
     */
    @Override
    public class_806 method_4710() {
        return class_806.field_4292;
    }
}
