/*
 * Turns Data into a model the game can bake. The constructor parses the base and view JSON.
 * method_4755 and method_45785 report and resolve the parents of all of these models, and baking
 * relies on that resolution having happened first. method_4753 then bakes the lit layers, the full
 * base model and each view, merges their transforms and picks a particle sprite. Everything goes
 * into one StormbringerBakedModel.
 */
package com.selberio.stormcaller.fx.client;

import com.selberio.stormcaller.Stormcaller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1088;
import net.minecraft.class_1100;
import net.minecraft.class_1723;
import net.minecraft.class_2960;
import net.minecraft.class_3665;
import net.minecraft.class_4730;
import net.minecraft.class_7775;
import net.minecraft.class_785;
import net.minecraft.class_793;
import net.minecraft.class_801;
import net.minecraft.class_804;
import net.minecraft.class_809;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;

final class StormbringerUnbakedModel implements class_1100 {

    /**
     * One shared generator for every model whose root is class_1088.field_5400.
     */
    private static final class_801 GENERATOR = new class_801();
    /**
     * A placeholder parent used only by the layer models. The layer resolver maps it to base, so
     * the layers inherit the base textures without any resource lookup.
     */
    private static final class_2960 BASE_PARENT =
        Stormcaller.id("item/staff_stormbringer_fabric_base");

    private final StormbringerStaffModels.Data data;
    private final class_793 base;
    private final Map<class_811, class_793> perspectives = new EnumMap<>(class_811.class);

    StormbringerUnbakedModel(StormbringerStaffModels.Data data) {
        this.data = data;
        base = class_793.method_3430(data.base());
        data.perspectives().forEach(
            (context, json) -> perspectives.put(context, class_793.method_3430(json)));
    }

    @Override
    public Collection<class_2960> method_4755() {
        // The LinkedHashSet removes parents that base and the views share and keeps the order in
        // which they are first reported.
        Set<class_2960> dependencies = new LinkedHashSet<>(base.method_4755());
        perspectives.values().forEach(model -> dependencies.addAll(model.method_4755()));
        return dependencies;
    }

    @Override
    public void method_45785(Function<class_2960, class_1100> resolver) {
        base.method_45785(resolver);
        perspectives.values().forEach(model -> model.method_45785(resolver));
    }

    @Override
    public @Nullable class_1087 method_4753(class_7775 baker, Function<class_4730, class_1058> sprites,
                                           class_3665 state) {
        List<StormbringerBakedModel.Layer> layers = layers(baker, sprites, state);
        class_1087 baked = bake(base, baker, sprites, state);
        Map<class_811, class_1087> views = new EnumMap<>(class_811.class);
        perspectives.forEach((context, model) -> views.put(context, bake(model, baker, sprites, state)));
        // With no particle in the file, the baked base model's own particle sprite is used.
        class_1058 particle = data.particle() != null
            ? sprites.apply(new class_4730(class_1723.field_21668, data.particle()))
            : baked.method_4711();
        // The transforms come from the baked models, so a context with a view is held the same way
        // that view model would place it.
        return new StormbringerBakedModel(
            baked, layers, views, transforms(baked, views), data.sideLit(), particle);
    }

    /**
     * One layer per packed light value of the elements; elements without light
     * share the first layer.
     */
    private List<StormbringerBakedModel.Layer> layers(class_7775 baker,
                                                      Function<class_4730, class_1058> sprites,
                                                      class_3665 state) {
        List<class_785> elements = base.method_3433();
        int[] light = data.elementLight();
        // Light data is used only when it has exactly one value per base element. For example, 5
        // elements with 4 values give a single unlit layer holding the whole base model.
        if (light.length == 0 || light.length != elements.size()) {
            if (light.length != 0) {
                // Light data that does not match the elements is not used.
                Stormcaller.LOGGER.warn(
                    "Stormcaller: Stormbringer Staff model has {} elements, the light data {};"
                        + " no glowing layer",
                    elements.size(), light.length);
            }
            return List.of(new StormbringerBakedModel.Layer(
                bake(base, baker, sprites, state), -1));
        }

        Map<Integer, List<class_785>> groups = new LinkedHashMap<>();
        // Putting -1 in first makes the unlit layer come first. The LinkedHashMap then keeps the
        // other light values in the order they first appear: lights [-1, A, -1, B, A] group as
        // -1:[0, 2], A:[1, 4], B:[3].
        groups.put(-1, new ArrayList<>()); // elements without light come first
        for (int index = 0; index < elements.size(); index++) {
            groups.computeIfAbsent(light[index], ignored -> new ArrayList<>()).add(elements.get(index));
        }

        List<StormbringerBakedModel.Layer> layers = new ArrayList<>();
        groups.forEach((packed, members) -> {
            // The -1 group stays empty when every element is lit, and it must not become a layer.
            if (members.isEmpty()) {
                return;
            }
            // The subset takes its textures from the base model as its parent.
            class_793 layer = new class_793(
                BASE_PARENT, members, Map.of(), null, null,
                class_809.field_4301, List.of());
            // Maps BASE_PARENT to the already parsed base and resolves all other ids through the
            // baker.
            layer.method_45785(id -> BASE_PARENT.equals(id) ? base : baker.method_45872(id));
            layers.add(new StormbringerBakedModel.Layer(layer.method_4753(baker, sprites, state), packed));
        });
        return layers;
    }

    private static class_1087 bake(class_793 model, class_7775 baker,
                                   Function<class_4730, class_1058> sprites, class_3665 state) {
        // Models rooted at class_1088.field_5400 are first turned into geometry by GENERATOR from
        // their sprites; all others bake directly.
        if (model.method_3431() == class_1088.field_5400) {
            return GENERATOR.method_3479(sprites, model)
                .method_3446(baker, model, sprites, state, false);
        }
        return model.method_4753(baker, sprites, state);
    }

    private static class_809 transforms(class_1087 base,
                                        Map<class_811, class_1087> perspectives) {
        Function<class_811, class_804> transform = context -> {
            // Uses a context's view when there is one, and otherwise the base model, for that
            // context's transform.
            class_1087 view = perspectives.containsKey(context) ? perspectives.get(context) : base;
            return view.method_4709().method_3503(context);
        };
        // The arguments follow the parameter order of the class_809 constructor, so swapping two
        // would give one context the transform of another.
        return new class_809(
            transform.apply(class_811.field_4323),
            transform.apply(class_811.field_4320),
            transform.apply(class_811.field_4321),
            transform.apply(class_811.field_4322),
            transform.apply(class_811.field_4316),
            transform.apply(class_811.field_4317),
            transform.apply(class_811.field_4318),
            transform.apply(class_811.field_4319)
        );
    }
}
