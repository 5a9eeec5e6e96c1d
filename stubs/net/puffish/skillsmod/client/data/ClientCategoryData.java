// Stand-in for Pufferfish Skills' ClientCategoryData: the client's copy of a category and the player's skill states, as sent by the server.
package net.puffish.skillsmod.client.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.puffish.skillsmod.api.Skill;
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.client.config.ClientCategoryConfig;
import net.puffish.skillsmod.client.config.skill.ClientSkillConfig;

public class ClientCategoryData {
    private final ClientCategoryConfig config;
    private final Map<String, Skill.State> states;
    private final int pointsLeft;

    public ClientCategoryData(ClientCategoryConfig config, Map<String, Skill.State> states, int pointsLeft) {
        this.config = config;
        this.states = Map.copyOf(states);
        this.pointsLeft = pointsLeft;
    }

    /** What the server sends a player about one loaded category (empty when it is not loaded). */
    public static Optional<ClientCategoryData> of(class_3222 player, class_2960 categoryId) {
        return SkillsAPI.getCategory(categoryId).map(category -> {
            Map<String, ClientSkillConfig> skills = new LinkedHashMap<>();
            Map<String, Skill.State> states = new LinkedHashMap<>();
            category.getConfig().skills().values().forEach(s -> {
                skills.put(s.id(), new ClientSkillConfig(s.id(), s.x(), s.y(), s.definition(), s.root()));
                states.put(s.id(), category.getSkill(s.id()).orElseThrow().getState(player));
            });
            return new ClientCategoryData(new ClientCategoryConfig(categoryId, category.getConfig().title(), skills),
                    states, category.getPointsLeft(player));
        });
    }

    public ClientCategoryConfig getConfig() {
        return config;
    }

    /** The state the server sent for the skill (LOCKED for one it did not send). */
    public Skill.State getSkillState(ClientSkillConfig skill) {
        return states.getOrDefault(skill.id(), Skill.State.LOCKED);
    }
}
