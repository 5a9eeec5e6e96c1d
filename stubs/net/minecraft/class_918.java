// Stand-in for Minecraft's ItemRenderer (intermediary class_918): writes a baked item model's quads into a vertex consumer; builtin item renderers take over their items.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;

import org.joml.Vector3f;

public class class_918 {
    private final class_1092 models;
    private final class_5819 random = class_5819.method_43049(42L);

    public class_918(class_1092 models) {
        this.models = models;
    }

    /** The layer's buffer; a glint pass is not drawn in the stand-in. */
    public static class_4588 method_29711(class_4597 provider, class_1921 layer, boolean solid, boolean glint) {
        return provider.getBuffer(layer);
    }

    /** Private in the game, public here as the mod's stormcaller.accesswidener makes it: every quad of the model, lit and overlaid as given. */
    public void method_23182(class_1087 model, class_1799 stack, int light, int overlay, class_4587 matrices,
            class_4588 vertices) {
        class_4587.class_4665 entry = matrices.method_23760();
        // Only the null-face quads are drawn, with a random seeded once; the game also draws each
        // direction's quads and reseeds with 42 before every lookup.
        for (class_777 quad : model.method_4707(null, null, random)) {
            float[][] positions = quad.positions();
            float[][] uvs = quad.uvs();
            Vector3f a = new Vector3f(positions[1][0] - positions[0][0], positions[1][1] - positions[0][1],
                    positions[1][2] - positions[0][2]);
            Vector3f b = new Vector3f(positions[3][0] - positions[0][0], positions[3][1] - positions[0][1],
                    positions[3][2] - positions[0][2]);
            Vector3f normal = a.cross(b);
            if (normal.lengthSquared() > 0) {
                normal.normalize();
            }
            for (int i = 0; i < 4; i++) {
                vertices.method_56824(entry, positions[i][0], positions[i][1], positions[i][2]);
                // Always white: the game tints tinted quads with the stack's item color.
                vertices.method_1336(255, 255, 255, 255);
                vertices.method_22913(quad.sprite().u(uvs[i][0]), quad.sprite().v(uvs[i][1]));
                vertices.method_22922(overlay);
                vertices.method_60803(light);
                vertices.method_60831(entry, normal.x(), normal.y(), normal.z());
            }
        }
    }

    /**
     * Host side: draws an item in a display context. A builtin renderer registered for the item draws it;
     * otherwise its inventory model is drawn into the block atlas layer.
     */
    public void renderItem(class_1799 stack, class_811 mode, int light, int overlay, class_4587 matrices,
            class_4597 provider) {
        if (stack.method_7960()) {
            return;
        }
        BuiltinItemRendererRegistry.DynamicItemRenderer builtin = BuiltinItemRendererRegistry.INSTANCE.get(stack.method_7909());
        if (builtin != null) {
            builtin.render(stack, mode, matrices, provider, light, overlay);
            return;
        }
        // The mode's display transformation is not applied here, unlike the game.
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        class_1087 model = models.method_4742(class_1091.method_61078(id));
        method_23182(model, stack, light, overlay, matrices, method_29711(provider, class_4722.method_24076(), true,
                stack.method_7958()));
    }
}
