// Stand-in for Skill Tree RPGs' SkillHelper: the categories its skill reset clears.
package net.skill_tree_rpgs.utils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2960;

public final class SkillHelper {
    /** Categories a reset clears; other mods add theirs. */
    public static final Set<class_2960> RESET_CATEGORIES = new LinkedHashSet<>(List.of(
            class_2960.method_60655("skill_tree_rpgs", "class_skills"),
            class_2960.method_60655("skill_tree_rpgs", "weapon_skills")));

    private SkillHelper() {}
}
