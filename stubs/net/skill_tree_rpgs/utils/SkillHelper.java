// Stand-in for Skill Tree RPGs' SkillHelper: the categories its skill reset clears, and the reset itself.
package net.skill_tree_rpgs.utils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.puffish.skillsmod.api.SkillsAPI;

public final class SkillHelper {
    /** Categories a reset clears; other mods add theirs. */
    public static final Set<class_2960> RESET_CATEGORIES = new LinkedHashSet<>(List.of(
            class_2960.method_60655("skill_tree_rpgs", "class_skills"),
            class_2960.method_60655("skill_tree_rpgs", "weapon_skills")));

    private SkillHelper() {}

    /** Locks the player's skills in every loaded reset category; returns how many were locked. */
    public static int resetSkills(class_3222 player) {
        int count = 0;
        for (class_2960 id : List.copyOf(RESET_CATEGORIES)) {
            count += SkillsAPI.getCategory(id).map(category -> category.resetSkills(player)).orElse(0);
        }
        return count;
    }
}
