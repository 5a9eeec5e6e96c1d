/*
 * Registers the bundled resourcepacks/skill_tree folder as a built-in pack through the platform
 * pack service, shown as Stormcaller Skill Tab.
 */
package com.selberio.stormcaller.compat.skilltree;

import com.selberio.stormcaller.platform.Services;

import net.minecraft.class_2561;
import net.minecraft.class_3264;

/**
 * Registers resourcepacks/skill_tree as a built-in pack.
 */
public final class SkillTreePack {

	private SkillTreePack() {}

	public static void register() {
		Services.PACKS.registerBuiltinPack("resourcepacks/skill_tree", class_3264.field_14190,
				class_2561.method_43470("Stormcaller Skill Tab"), true, false);
	}
}
