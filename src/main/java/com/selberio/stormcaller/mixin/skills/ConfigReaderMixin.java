/*
 * Wraps two reads of the skills config so that ClassBranchHook can rework them. Both injections do
 * nothing until SkillsMixinState reports the hooks ready. readCategory has its finished result
 * handed to the hook and replaced by what the hook returns. readCategories is checked at its head
 * and, when the hook shortens the id list, run again on the shorter list. With require = 1, a
 * target that cannot be found is an error when the mixin is applied.
 */
package com.selberio.stormcaller.mixin.skills;

import com.selberio.stormcaller.compat.skilltree.ClassBranchHook;
import com.selberio.stormcaller.compat.skilltree.SkillsMixinState;

import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.puffish.skillsmod.api.config.ConfigContext;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;
import net.puffish.skillsmod.config.CategoryConfig;
import net.puffish.skillsmod.config.reader.ConfigReader;
import net.puffish.skillsmod.config.reader.PackConfigReader;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets {@link ClassBranchHook} extend each category read from a pack and filter the list of
 * categories before it is read.
 */
@Mixin(value = ConfigReader.class, remap = false)
public abstract class ConfigReaderMixin {

    @Inject(method = "readCategory", at = @At("RETURN"), cancellable = true, require = 1)
    private void stormcaller$extendCategory(String namespace, String id, int position,
            ConfigContext context, CallbackInfoReturnable<Result<CategoryConfig, Problem>> cir) {
        ConfigReader reader = (ConfigReader) (Object) this;
        // Only a PackConfigReader carries a resource manager for the hook, so readers of any other
        // kind keep their plain result.
        if (!SkillsMixinState.hooksReady() || !(reader instanceof PackConfigReader pack)) {
            return;
        }
        class_3300 resources = ((PackConfigReaderAccessor) pack).stormcaller$getResourceManager();
        // The hook always receives the original result, which may be a failure, and whatever it
        // returns becomes the method's result.
        cir.setReturnValue(ClassBranchHook.afterReadCategory(reader, resources, namespace, id, position,
                context, cir.getReturnValue()));
    }

    @Inject(method = "readCategories", at = @At("HEAD"), cancellable = true, require = 1)
    private void stormcaller$filterCategories(String namespace, List<String> ids, int position,
            ConfigContext context,
            CallbackInfoReturnable<Result<Map<class_2960, CategoryConfig>, Problem>> cir) {
        if (!SkillsMixinState.hooksReady()) {
            return;
        }
        List<String> filtered = ClassBranchHook.filterOwnTab(namespace, ids);
        // The lists are compared by identity, not by contents, so the hook signals "no change" by
        // handing back the very list it was given. The re-call passes through this injection
        // again, so it stops only when filterOwnTab returns its argument unchanged.
        if (filtered != ids) {
            // Read again with the filtered list instead of the original one.
            cir.setReturnValue(((ConfigReader) (Object) this).readCategories(namespace, filtered, position, context));
        }
    }
}
