// Stand-in for Minecraft's EntityRenderDispatcher (intermediary class_898): holds the camera and the renderer of each entity type, and draws an entity through it.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

import org.joml.Quaternionf;

public class class_898 {
    public class_4184 field_4686;
    private final Map<class_1299<?>, class_897<?>> renderers = new LinkedHashMap<>();
    /** One line per entity drawn ("type id -> renderer class"), cleared by the client each frame. */
    public final List<String> rendered = new ArrayList<>();

    public class_898(class_4184 camera) {
        this.field_4686 = camera;
    }

    public Quaternionf method_24197() {
        return field_4686.rotation();
    }

    /** Makes a renderer for every registered entity type (on each resource load, as the game does). */
    public void configure(class_5617.class_5618 context) {
        renderers.clear();
        EntityRendererRegistry.factories().forEach((type, factory) -> renderers.put(type, factory.create(context)));
    }

    @SuppressWarnings("unchecked")
    public <E extends class_1297> class_897<? super E> getRenderer(E entity) {
        return (class_897<? super E>) renderers.get(entity.method_5864());
    }

    public Map<class_1299<?>, class_897<?>> renderers() {
        return renderers;
    }

    /** Draws one entity at its position relative to the camera; false when its type has no renderer. */
    public <E extends class_1297> boolean render(E entity, float tickDelta, class_4587 matrices,
            class_4597 consumers, int light) {
        class_897<? super E> renderer = getRenderer(entity);
        if (renderer == null) {
            return false;
        }
        // The game's render takes these camera-relative x, y, z from its caller and also draws
        // shadow and fire; here they are interpolated between the last-tick and current positions.
        class_243 camera = field_4686.method_19326();
        double x = entity.field_6014 + (entity.method_23317() - entity.field_6014) * tickDelta - camera.field_1352;
        double y = entity.field_6036 + (entity.method_23318() - entity.field_6036) * tickDelta - camera.field_1351;
        double z = entity.field_5969 + (entity.method_23321() - entity.field_5969) * tickDelta - camera.field_1350;
        matrices.method_22903();
        matrices.method_22904(x, y, z);
        renderer.method_3936(entity, entity.method_36454(), tickDelta, matrices, consumers, light);
        matrices.method_22909();
        rendered.add(entity.method_5864() + " -> " + renderer.getClass().getSimpleName());
        return true;
    }
}
