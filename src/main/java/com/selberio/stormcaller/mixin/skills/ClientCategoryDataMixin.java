package com.selberio.stormcaller.mixin.skills;

import com.selberio.stormcaller.compat.skilltree.client.ClassLockClient;

import net.puffish.skillsmod.api.Skill;
import net.puffish.skillsmod.client.config.skill.ClientSkillConfig;
import net.puffish.skillsmod.client.data.ClientCategoryData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Shows an available or affordable root skill as locked when {@link ClassLockClient} blocks the roots
 * of its category. {@code require} is 0 so a missed injection leaves the state unchanged instead of
 * crashing.
 */
@Mixin(value = ClientCategoryData.class, remap = false)
public abstract class ClientCategoryDataMixin {

    /**
     * Runs at RETURN so the vanilla state is computed first and only overridden. cancellable is
     * needed for setReturnValue.
     */
    @Inject(method = "getSkillState", at = @At("RETURN"), cancellable = true, require = 0)
    private void stormcaller$classLock(ClientSkillConfig skill, CallbackInfoReturnable<Skill.State> cir) {
        Skill.State state = cir.getReturnValue();
        // Only roots that are AVAILABLE or AFFORDABLE change. Every other state, and every
        // non-root skill, keeps its vanilla value.
        if (skill.isRoot()
                && (state == Skill.State.AVAILABLE || state == Skill.State.AFFORDABLE)
                && ClassLockClient.rootsBlocked(((ClientCategoryData) (Object) this).getConfig().id())) {
            cir.setReturnValue(Skill.State.LOCKED);
        }
    }
}
