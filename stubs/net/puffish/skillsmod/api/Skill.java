// Stand-in for Pufferfish Skills' Skill: one node of a loaded category, unlocked or locked per player.
package net.puffish.skillsmod.api;

import net.minecraft.class_3222;
import net.puffish.skillsmod.SkillsMod;
import net.puffish.skillsmod.config.CategoryConfig;

public final class Skill {
    public enum State {
        LOCKED,
        AVAILABLE,
        AFFORDABLE,
        UNLOCKED,
        EXCLUDED
    }

    private final Category category;
    private final CategoryConfig.Skill config;

    Skill(Category category, CategoryConfig.Skill config) {
        this.category = category;
        this.config = config;
    }

    public String getId() {
        return config.id();
    }

    public boolean isRoot() {
        return config.root();
    }

    public int getCost() {
        return category.getConfig().definitions().get(config.definition()).cost();
    }

    /**
     * UNLOCKED if taken; EXCLUDED if an exclusive neighbour is taken; otherwise reachable when it is a root or a normal
     * link leads to it from a taken skill: AFFORDABLE with enough points left, else AVAILABLE; LOCKED if unreachable.
     */
    public State getState(class_3222 player) {
        SkillsMod.CategoryData data = category.data(player);
        if (data.unlocked.contains(getId())) {
            return State.UNLOCKED;
        }
        CategoryConfig config = category.getConfig();
        for (String other : config.excluded(getId())) {
            if (data.unlocked.contains(other)) {
                return State.EXCLUDED;
            }
        }
        boolean reachable = isRoot();
        for (String other : data.unlocked) {
            if (config.skills().containsKey(other) && config.followers(other).contains(getId())) {
                reachable = true;
            }
        }
        if (!reachable) {
            return State.LOCKED;
        }
        return category.getPointsLeft(player) >= getCost() ? State.AFFORDABLE : State.AVAILABLE;
    }

    /** Unlocks the skill whatever its state (as a command does), gives its rewards and fires the unlock event. */
    public void unlock(class_3222 player) {
        if (category.data(player).unlocked.add(getId())) {
            category.updateRewards(player, config.definition());
            SkillsAPI.fireUnlock(player, category.getId(), getId());
        }
    }

    /** Locks the skill again, takes its rewards back and fires the lock event. */
    public void lock(class_3222 player) {
        if (category.data(player).unlocked.remove(getId())) {
            category.updateRewards(player, config.definition());
            SkillsAPI.fireLock(player, category.getId(), getId());
        }
    }

    @Override
    public String toString() {
        return category.getId() + "/" + getId();
    }
}
