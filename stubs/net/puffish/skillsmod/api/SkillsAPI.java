// Stand-in for Pufferfish Skills' SkillsAPI: the loaded categories, skill unlock/lock events and a player's skill data as NBT.
package net.puffish.skillsmod.api;

import java.util.List;
import java.util.Optional;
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

    private static final List<SkillEventListener> UNLOCK = new CopyOnWriteArrayList<>();
    private static final List<SkillEventListener> LOCK = new CopyOnWriteArrayList<>();

    private SkillsAPI() {}

    public static Optional<Category> getCategory(class_2960 id) {
        return SkillsMod.getInstance().getCategory(id);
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

    /** Replaces the player's data with what the NBT holds (the shape exportPlayerData writes). */
    public static void importPlayerData(class_3222 player, class_2487 nbt) {
        SkillsMod.getInstance().readPlayer(player.method_5667(), nbt);
    }

    static void fireUnlock(class_3222 player, class_2960 category, String skill) {
        UNLOCK.forEach(l -> l.accept(player, category, skill));
    }

    static void fireLock(class_3222 player, class_2960 category, String skill) {
        LOCK.forEach(l -> l.accept(player, category, skill));
    }
}
