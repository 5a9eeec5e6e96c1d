// Stand-in for Pufferfish Skills' SkillsAPI: the loaded categories, reward types, skill unlock/lock events and a player's skill data as NBT.
package net.puffish.skillsmod.api;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.puffish.skillsmod.SkillsMod;

public final class SkillsAPI {
    /** Called with the player, the category id and the skill id. */
    @FunctionalInterface
    public interface SkillEventListener {
        void accept(class_3222 player, class_2960 categoryId, String skillId);
    }

    /** One reward of a skill definition, made when its category loads. */
    @FunctionalInterface
    public interface Reward {
        /** Gives the player the reward for its {@code count} unlocked skills of the definition (0: takes it back). */
        void update(class_3222 player, int count);
    }

    /** Makes a reward from its "data"; the id is the reward's own (category, definition and place in the list). */
    @FunctionalInterface
    public interface RewardFactory {
        Reward create(JsonObject data, class_2960 id);
    }

    private static final Map<class_2960, RewardFactory> REWARDS = new ConcurrentHashMap<>();
    private static final List<SkillEventListener> UNLOCK = new CopyOnWriteArrayList<>();
    private static final List<SkillEventListener> LOCK = new CopyOnWriteArrayList<>();

    private SkillsAPI() {}

    public static Optional<Category> getCategory(class_2960 id) {
        return SkillsMod.getInstance().getCategory(id);
    }

    /** Registers a reward type: the "type" a definition's reward names. */
    public static void registerReward(class_2960 type, RewardFactory factory) {
        REWARDS.put(type, factory);
    }

    static Optional<RewardFactory> rewardFactory(class_2960 type) {
        return Optional.ofNullable(REWARDS.get(type));
    }

    public static void registerSkillUnlockEvent(SkillEventListener listener) {
        UNLOCK.add(listener);
    }

    public static void registerSkillLockEvent(SkillEventListener listener) {
        LOCK.add(listener);
    }

    /** Writes the player's data: categories.<category id>.{unlocked_skills, experience, extra_points}. */
    public static void exportPlayerData(class_3222 player, class_2487 nbt) {
        SkillsMod.getInstance().writePlayer(player.method_5667(), nbt);
    }

    /** Replaces the player's data with what the NBT holds (the shape exportPlayerData writes); the rewards follow. */
    public static void importPlayerData(class_3222 player, class_2487 nbt) {
        SkillsMod.getInstance().readPlayer(player.method_5667(), nbt);
        SkillsMod.getInstance().streamCategories().forEach(category -> category.updateRewards(player));
    }

    static void fireUnlock(class_3222 player, class_2960 category, String skill) {
        UNLOCK.forEach(l -> l.accept(player, category, skill));
    }

    static void fireLock(class_3222 player, class_2960 category, String skill) {
        LOCK.forEach(l -> l.accept(player, category, skill));
    }
}
