/*
 * Draws the staff each time the game calls this renderer. It first asks the model manager for the
 * model under MODEL and draws nothing unless that is a StormbringerBakedModel. A context that has
 * its own view model draws only that view. Otherwise it draws every layer with its own light and,
 * in hand contexts, adds the crystal arcs.
 */
package com.selberio.stormcaller.fx.client;

import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.minecraft.class_1087;
import net.minecraft.class_1091;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4722;
import net.minecraft.class_765;
import net.minecraft.class_811;
import net.minecraft.class_918;

public final class StormbringerStaffRenderer implements BuiltinItemRendererRegistry.DynamicItemRenderer {

    private static final class_1091 MODEL =
        class_1091.method_61078(StormbringerStaffModels.ITEM_ID);

    @Override
    public void render(class_1799 stack, class_811 context, class_4587 pose,
                       class_4597 buffer, int light, int overlay) {
        class_310 mc = class_310.method_1551();
        // Any other model, for example when modify received null data, draws nothing at all.
        if (!(mc.method_1554().method_4742(MODEL) instanceof StormbringerBakedModel model)) {
            return;
        }

        class_918 renderer = mc.method_1480();
        // A single consumer built from the stack's method_7958 flag serves the view and every
        // layer.
        class_4588 consumers = class_918.method_29711(buffer, class_4722.method_24076(), true, stack.method_7958());

        // A view with its own model draws that model alone.
        class_1087 view = model.view(context);
        if (view != null) {
            renderer.method_23182(view, stack, light, overlay, pose, consumers);
            return;
        }
        // Otherwise every layer, lit at least with its own light.
        for (StormbringerBakedModel.Layer layer : model.layers()) {
            renderer.method_23182(
                layer.model(),
                stack,
                layer.light() < 0 ? light : brighter(light, layer.light()),
                overlay,
                pose,
                consumers
            );
        }
        // Crystal arcs only in the hands.
        if (StormbringerStaffArcs.isHand(context) && StormcallerClientConfig.crystalArcs()) {
            StormbringerStaffArcs.render(stack, context, pose, buffer);
        }
    }

    /**
     * Takes the larger value of each of the two light components separately. For example, world
     * light (3, 15) and layer light (15, 0) give (15, 15).
     */
    private static int brighter(int first, int second) {
        return class_765.method_23687(
            Math.max(class_765.method_24186(first), class_765.method_24186(second)),
            Math.max(class_765.method_24187(first), class_765.method_24187(second))
        );
    }
}
