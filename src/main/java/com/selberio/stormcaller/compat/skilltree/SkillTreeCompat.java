package com.selberio.stormcaller.compat.skilltree;

import net.skill_tree_rpgs.utils.SkillHelper;

/**
 * Entry point of the optional Skill Tree RPGs compat: registers the reset category, the
 * class-lock hooks and the branch transition.
 */
public final class SkillTreeCompat {

	private SkillTreeCompat() {}

	/**
	 * The contains check keeps the category from being added twice if init runs more than once.
	 */
	public static void init() {
		// Make the Stormcaller tab one of the categories that can be reset.
		if (!SkillHelper.RESET_CATEGORIES.contains(SkillTab.STORMCALLER_CATEGORY))
			SkillHelper.RESET_CATEGORIES.add(SkillTab.STORMCALLER_CATEGORY);

		// Runs after the reset category is in place.
		ClassLock.init();
		BranchTransition.init();
	}
}
