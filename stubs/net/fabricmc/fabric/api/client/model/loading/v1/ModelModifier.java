// Stand-in for Fabric API's ModelModifier: hooks that may replace a model as it is loaded.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.minecraft.class_1100;
import net.minecraft.class_2960;

/**
 * Only OnLoad; Fabric also has BeforeBake and AfterBake.
 */
public final class ModelModifier {
    private ModelModifier() {
    }

    @FunctionalInterface
    public interface OnLoad {
        class_1100 modifyModelOnLoad(class_1100 model, Context context);

        interface Context {
            /** The id of the model file ("ns:item/x"). */
            class_2960 resourceId();
        }
    }
}
