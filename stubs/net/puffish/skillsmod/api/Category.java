// Stand-in for Pufferfish Skills' Category: a loaded skill category with its skills, points and experience per player.
package net.puffish.skillsmod.api;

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
    private final Experience experience;

    public Category(CategoryConfig config) {
        this.config = config;
        config.skills().values().forEach(s -> skills.put(s.id(), new Skill(this, s)));
        this.experience = config.experience().map(e -> new Experience(this, e)).orElse(null);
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
