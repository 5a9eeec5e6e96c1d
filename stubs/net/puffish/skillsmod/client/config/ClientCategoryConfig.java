// Stand-in for Pufferfish Skills' ClientCategoryConfig: how the client knows a category (id, title, skill nodes).
package net.puffish.skillsmod.client.config;

import java.util.Map;

import net.minecraft.class_2960;
import net.puffish.skillsmod.client.config.skill.ClientSkillConfig;

public record ClientCategoryConfig(class_2960 id, String title, Map<String, ClientSkillConfig> skills) {
}
