// Stand-in for Fabric API's PreparableModelLoadingPlugin: a model plugin whose data is loaded from the resources first.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.class_3300;

@FunctionalInterface
public interface PreparableModelLoadingPlugin<T> {
    void onInitializeModelLoader(T data, ModelLoadingPlugin.Context pluginContext);

    static <T> void register(DataLoader<T> loader, PreparableModelLoadingPlugin<T> plugin) {
        ModelLoadingPlugin.PLUGINS.add(resources -> {
            // The stand-in loads on the calling thread: the executor runs each task at once.
            T data = loader.load(resources, Runnable::run).join();
            return context -> plugin.onInitializeModelLoader(data, context);
        });
    }

    @FunctionalInterface
    interface DataLoader<T> {
        CompletableFuture<T> load(class_3300 resourceManager, Executor executor);
    }
}
