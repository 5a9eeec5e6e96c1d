package com.selberio.stormcaller.compat.skilltree;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.platform.Services;

import net.minecraft.class_2960;

/**
 * Constants of the custom skill tab shown by "Skill Tree RPGs".
 */
public final class SkillTab {

	/** Mod id of Skill Tree RPGs. */
	public static final String SKILL_TREE_MOD = "skill_tree_rpgs";
	/** Mod id of Puffish Skills. */
	public static final String PUFFISH_MOD = "puffish_skills";

	/** Own category of the Stormcaller tab. */
	public static final class_2960 STORMCALLER_CATEGORY = Stormcaller.id("stormcaller");

	/** Class category of Skill Tree RPGs. */
	public static final class_2960 CLASS_CATEGORY = class_2960.method_60655(SKILL_TREE_MOD, "class_skills");

	private SkillTab() {}

	/** True if Skill Tree RPGs and Puffish Skills are both loaded. */
	public static boolean enabled() {
		// Needs both mods; with only one of them loaded the tab counts as off.
		return Services.PLATFORM.isModLoaded(SKILL_TREE_MOD) && Services.PLATFORM.isModLoaded(PUFFISH_MOD);
	}
}
