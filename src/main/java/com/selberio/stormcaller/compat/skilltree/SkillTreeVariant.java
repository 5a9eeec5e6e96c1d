package com.selberio.stormcaller.compat.skilltree;

import com.selberio.stormcaller.config.StormcallerConfig;
import com.selberio.stormcaller.platform.Services;

/**
 * Chooses between the two variants of the Skill Tree RPGs integration: the circle around the
 * class tree or an own tab.
 */
public final class SkillTreeVariant {

	/** Mod id of More RPG Classes - Skill Tree. */
	public static final String MORE_RPG_CLASSES = "mrpgc_skill_tree";

	/**
	 * Variant choice and the reason for it.
	 *
	 * <p>classTree: true = the tree is built as the circle around class_skills.
	 * False = own tab.
	 *
	 * <p>reason: human-readable reason for the choice.
	 *
	 * <p>respace: false when the class tree layout is "gap".
	 */
	public record Choice(boolean classTree, String reason, boolean respace) {}

	private SkillTreeVariant() {}

	/** True if More RPG Classes - Skill Tree is loaded. */
	public static boolean moreRpgClasses() {
		return Services.PLATFORM.isModLoaded(MORE_RPG_CLASSES);
	}

	/** Whether the weapon skills are built at all and the reason for it. */
	public record WeaponChoice(boolean on, String reason) {}

	public static WeaponChoice weapon() {
		// A disabled weapon_skills setting wins over every other rule.
		if (!StormcallerConfig.get(StormcallerConfig.SKILL_TREE_WEAPON_SKILLS))
			return new WeaponChoice(false, "weapon_skills = false");
		// With More RPG Classes - Skill Tree installed, weapon skills are only built in mode class_tree.
		if (moreRpgClasses() && !"class_tree".equals(StormcallerConfig.get(StormcallerConfig.SKILL_TREE_MODE)))
			return new WeaponChoice(false, "More RPG Classes - Skill Tree is installed and mode is not class_tree");
		// Reached when the other mod is absent or the mode is class_tree; only the reason text
		// differs.
		return new WeaponChoice(true, moreRpgClasses()
				? "Weapon Skills of More RPG Classes - Skill Tree" : "Weapon Skills");
	}

	/** Picks the variant from the configured mode; respace follows the class tree layout. */
	public static Choice choose() {
		String mode = StormcallerConfig.get(StormcallerConfig.SKILL_TREE_MODE);
		// Computed apart from the mode, so it is true for every layout other than exactly "gap",
		// null included.
		boolean respace = !"gap".equals(StormcallerConfig.get(StormcallerConfig.SKILL_TREE_CLASS_TREE_LAYOUT));
		// explicitly set modes override autodetection
		if ("own_tab".equals(mode)) return new Choice(false, "mode own_tab", respace);
		// An explicit class_tree keeps the circle even when More RPG Classes - Skill Tree is
		// loaded.
		if ("class_tree".equals(mode))
			return new Choice(true, moreRpgClasses() ? "mode class_tree, circle of More RPG Classes - Skill Tree" : "mode class_tree", respace);
		// auto: with More RPG Classes - Skill Tree installed, use an own tab.
		if (moreRpgClasses()) return new Choice(false, "mode auto, More RPG Classes - Skill Tree is installed", respace);
		// Any other mode value, null or misspelled included, is handled as auto.
		return new Choice(true, "mode auto", respace);
	}
}
