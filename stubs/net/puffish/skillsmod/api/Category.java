// Stand-in for Pufferfish Skills' Category: a loaded skill category with its skills, rewards, points and experience per player.
package net.puffish.skillsmod.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.puffish.skillsmod.SkillsMod;
import net.puffish.skillsmod.config.CategoryConfig;

public final class Category {
    private final CategoryConfig config;
    private final Map<String, Skill> skills = new java.util.LinkedHashMap<>();
    /** The rewards of each definition. */
    private final Map<String, List<SkillsAPI.Reward>> rewards = new LinkedHashMap<>();
    private final Experience experience;

    public Category(CategoryConfig config) {
        this.config = config;
        config.skills().values().forEach(s -> skills.put(s.id(), new Skill(this, s)));
        config.definitions().values().forEach(d -> rewards.put(d.id(), rewards(d)));
        this.experience = config.experience().map(e -> new Experience(this, e)).orElse(null);
    }

    /** The definition's rewards ({"type", "data"} each) as their types make them; one that cannot be made is left out. */
    private List<SkillsAPI.Reward> rewards(CategoryConfig.Definition definition) {
        List<SkillsAPI.Reward> out = new ArrayList<>();
        JsonElement list = definition.json().get("rewards");
        if (list == null || !list.isJsonArray()) {
            return out;
        }
        for (int i = 0; i < list.getAsJsonArray().size(); i++) {
            String where = getId() + " definition " + definition.id() + " reward " + i;
            try {
                JsonObject reward = list.getAsJsonArray().get(i).getAsJsonObject();
                class_2960 type = class_2960.method_60654(reward.get("type").getAsString());
                Optional<SkillsAPI.RewardFactory> factory = SkillsAPI.rewardFactory(type);
                if (factory.isEmpty()) {
                    SkillsMod.LOGGER.warn("Pufferfish Skills: {}: unknown reward type {}", where, type);
                    continue;
                }
                out.add(factory.get().create(reward.getAsJsonObject("data"), class_2960.method_60655("puffish_skills",
                        getId().method_12836() + "/" + getId().method_12832() + "/" + definition.id() + "/" + i)));
            } catch (RuntimeException e) {
                SkillsMod.LOGGER.warn("Pufferfish Skills: {} cannot be read: {}", where, e.toString());
            }
        }
        return out;
    }

    /** Gives the player the definition's rewards for as many of its skills as the player has unlocked. */
    void updateRewards(class_3222 player, String definition) {
        int count = (int) data(player).unlocked.stream().map(config.skills()::get)
                .filter(skill -> skill != null && skill.definition().equals(definition)).count();
        rewards.getOrDefault(definition, List.of()).forEach(reward -> reward.update(player, count));
    }

    /** Brings all of the category's rewards in line with the player's unlocked skills. */
    public void updateRewards(class_3222 player) {
        rewards.keySet().forEach(definition -> updateRewards(player, definition));
    }

    /** Takes all of the category's rewards back from the player (the category is unloaded). */
    public void takeRewards(class_3222 player) {
        rewards.values().forEach(list -> list.forEach(reward -> reward.update(player, 0)));
    }

    public class_2960 getId() {
        return config.id();
    }

    public CategoryConfig getConfig() {
        return config;
    }

    public Optional<Skill> getSkill(String id) {
        return Optional.ofNullable(skills.get(id));
    }

    public Stream<Skill> streamSkills() {
        return skills.values().stream();
    }

    /** The player's unlocked skills that exist in this category, in unlock order. */
    public Stream<Skill> streamUnlockedSkills(class_3222 player) {
        return data(player).unlocked.stream().map(skills::get).filter(java.util.Objects::nonNull).toList().stream();
    }

    public Optional<Experience> getExperience() {
        return Optional.ofNullable(experience);
    }

    public int getSpentPoints(class_3222 player) {
        return streamUnlockedSkills(player).mapToInt(Skill::getCost).sum();
    }

    /** starting_points + experience levels + extra points - spent points. */
    public int getPointsLeft(class_3222 player) {
        int earned = experience == null ? 0 : experience.getLevel(player);
        return config.startingPoints() + earned + data(player).extraPoints - getSpentPoints(player);
    }

    /** Locks every unlocked skill of the player here (firing the lock events); returns how many. */
    public int resetSkills(class_3222 player) {
        var unlocked = streamUnlockedSkills(player).toList();
        unlocked.forEach(skill -> skill.lock(player));
        return unlocked.size();
    }

    SkillsMod.CategoryData data(class_3222 player) {
        return SkillsMod.getInstance().data(player.method_5667(), getId());
    }

    @Override
    public String toString() {
        return "category " + getId();
    }
}
