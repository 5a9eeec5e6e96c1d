// Stand-in for Skill Tree RPGs' start-up: adds its own skill categories (class_skills, weapon_skills) as an always-enabled data pack and its spell reward.
package net.skill_tree_rpgs;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.ResourcePackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.puffish.skillsmod.api.SkillsAPI;
import net.spell_engine.internals.container.SpellContainerHelper;

public class StandInMod implements ModInitializer {
    @Override
    public void onInitialize() {
        // The folder resourcepacks/skill_tree_rpgs holds data/skill_tree_rpgs/puffish_skills/.
        if (!ResourceManagerHelper.registerBuiltinResourcePack(class_2960.method_60655("skill_tree_rpgs", "skill_tree_rpgs"),
                FabricLoader.getInstance().getModContainer("skill_tree_rpgs").orElse(null),
                class_2561.method_43470("Skill Tree RPGs"), ResourcePackActivationType.ALWAYS_ENABLED)) {
            throw new IllegalStateException("Skill Tree RPGs: its data pack resourcepacks/skill_tree_rpgs is not on the class path");
        }
        // The spell reward, data {"spell": id}: the player owns the spell (to cast, and as a passive or modifier)
        // while a skill of the definition is unlocked.
        SkillsAPI.registerReward(class_2960.method_60655("skill_tree_rpgs", "spell"), (data, id) -> {
            class_2960 spell = class_2960.method_60654(data.get("spell").getAsString());
            return (player, count) -> {
                if (count > 0) {
                    SpellContainerHelper.grant(player, spell);
                } else {
                    SpellContainerHelper.revoke(player, spell);
                }
            };
        });
    }
}
