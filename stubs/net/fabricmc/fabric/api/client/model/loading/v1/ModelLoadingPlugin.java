// Stand-in for Fabric API's ModelLoadingPlugin: plugins run at every client model load; their context collects the OnLoad modifiers.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3300;

@FunctionalInterface
public interface ModelLoadingPlugin {
    /** Registered plugins; PreparableModelLoadingPlugin adds its prepared ones here too. */
    List<Prepared> PLUGINS = new ArrayList<>();

    void onInitializeModelLoader(Context pluginContext);

    /** Host side: a plugin made ready for one load (for a preparable plugin after its data loaded). */
    @FunctionalInterface
    interface Prepared {
        ModelLoadingPlugin prepare(class_3300 resources);
    }

    /**
     * Fabric's context also offers addModels, model resolvers and bake-time modifier events; only
     * modifyModelOnLoad exists here.
     */
    interface Context {
        Event<ModelModifier.OnLoad> modifyModelOnLoad();
    }

    /** Host side: runs every plugin for one load and returns the OnLoad event they registered into. */
    static Event<ModelModifier.OnLoad> runPlugins(class_3300 resources) {
        Event<ModelModifier.OnLoad> onLoad = EventFactory.createArrayBacked(ModelModifier.OnLoad.class,
                listeners -> (model, context) -> {
                    for (ModelModifier.OnLoad listener : listeners) {
                        model = listener.modifyModelOnLoad(model, context);
                    }
                    return model;
                });
        Context context = () -> onLoad;
        for (Prepared prepared : List.copyOf(PLUGINS)) {
            prepared.prepare(resources).onInitializeModelLoader(context);
        }
        return onLoad;
    }
}
