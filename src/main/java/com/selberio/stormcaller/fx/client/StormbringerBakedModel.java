package com.selberio.stormcaller.fx.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_5819;
import net.minecraft.class_777;
import net.minecraft.class_806;
import net.minecraft.class_809;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;

/**
 * Baked Stormbringer model made of several layer models, with optional
 * per-display-context view models. Quads come from the layers; the remaining
 * properties come from the base model or the values given at construction.
 */
final class StormbringerBakedModel implements class_1087 {
    record Layer(class_1087 model, int light) {}

    private final class_1087 base;
    private final List<Layer> layers;
    private final Map<class_811, class_1087> views;
    private final class_809 transforms;
    private final boolean sideLit;
    private final class_1058 particle;

    StormbringerBakedModel(class_1087 base, List<Layer> layers, Map<class_811, class_1087> views,
                           class_809 transforms, boolean sideLit, class_1058 particle) {
        this.base = base;
        // Both copies decouple the model from the caller's collections. List.copyOf and Map.copyOf
        // reject null elements, keys and values.
        this.layers = List.copyOf(layers);
        this.views = Map.copyOf(views);
        this.transforms = transforms;
        this.sideLit = sideLit;
        this.particle = particle;
    }

    /** The view model for a display context, or null. */
    @Nullable
    class_1087 view(class_811 context) {
        return views.get(context);
    }

    List<Layer> layers() {
        return layers;
    }

    @Override
    public List<class_777> method_4707(@Nullable class_2680 state,
                                             @Nullable class_2350 direction, class_5819 random) {
        // A single layer returns its own list; several are merged into a copy.
        if (layers.size() == 1) {
            // The layer's list is returned as is, so callers must not modify it.
            return layers.get(0).model().method_4707(state, direction, random);
        }
        // The merged list is built fresh on every call, in layer order.
        var quads = new ArrayList<class_777>();
        for (var layer : layers) {
            quads.addAll(layer.model().method_4707(state, direction, random));
        }
        return quads;
    }

    /**
     * These flags come from the base model, not from the layers.
     */
    @Override public boolean method_4708() { return base.method_4708(); }

    @Override public boolean method_4712() { return base.method_4712(); }

    public boolean method_24304() { return sideLit; }
    public boolean method_4713() { return true; }
    @Override public class_1058 method_4711() { return particle; }
    @Override public class_809 method_4709() { return transforms; }
    public class_806 method_4710() { return class_806.field_4292; }
}
