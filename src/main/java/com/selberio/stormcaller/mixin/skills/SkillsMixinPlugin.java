/*
 * Lets the skill-tree mixins apply only when one mod id is loaded. After each mixin is applied, it
 * records the mixin's simple class name as a JVM-wide system property that other code can poll.
 * Every other hook is empty or returns null.
 */
package com.selberio.stormcaller.mixin.skills;

import com.selberio.stormcaller.compat.skilltree.SkillTab;
import com.selberio.stormcaller.compat.skilltree.SkillsMixinState;

import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Config plugin of the Puffish Skills mixins: they apply only when Puffish Skills is loaded, and each
 * one sets {@code stormcaller.skills.mixin.applied.<MixinName>} once it is applied, which
 * {@link SkillsMixinState#hooksReady()} waits for. Mixin loads this class itself; nothing else may.
 */
public class SkillsMixinPlugin implements IMixinConfigPlugin {

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        // Returning null leaves the refmap to the mixin config's own setting.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Checked by mod id only, so no Puffish Skills class is touched here.
        return FabricLoader.getInstance().isModLoaded(SkillTab.PUFFISH_MOD);
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Returning null adds no mixins beyond those the config lists.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // The simple name, e.g. stormcaller.skills.mixin.applied.SkillsModMixin.
        String name = mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1);
        // A system property is visible from every class loader in the JVM. A name with no dot
        // makes lastIndexOf return -1, so the whole name is kept.
        System.setProperty(SkillsMixinState.APPLIED + name, "true");
    }
}
