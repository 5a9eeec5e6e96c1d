/*
 * Calls ClassBranchHook.onLoadStart at the head of SkillsMod.loadModConfig, so the hook runs on
 * every config load before any of that method's own body. With require = 1, a missed injection is
 * an error rather than a silent skip.
 */
package com.selberio.stormcaller.mixin.skills;

import com.selberio.stormcaller.compat.skilltree.ClassBranchHook;

import net.minecraft.server.MinecraftServer;
import net.puffish.skillsmod.SkillsMod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Notifies {@link ClassBranchHook} when the skills config starts loading. */
@Mixin(value = SkillsMod.class, remap = false)
public abstract class SkillsModMixin {

    @Inject(method = "loadModConfig", at = @At("HEAD"), require = 1)
    private void stormcaller$loadStart(MinecraftServer server, CallbackInfo ci) {
        ClassBranchHook.onLoadStart();
    }
}
