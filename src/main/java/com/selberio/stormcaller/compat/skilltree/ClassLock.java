package com.selberio.stormcaller.compat.skilltree;

import com.selberio.stormcaller.config.StormcallerConfig;
import com.selberio.stormcaller.platform.Services;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.puffish.skillsmod.api.Category;
import net.puffish.skillsmod.api.SkillsAPI;

import org.jetbrains.annotations.Nullable;

/**
 * Class lock: once a player has unlocked a skill in one of the two trees, a new unlock in the other tree
 * is taken back. The resulting state is synced to the client.
 */
public final class ClassLock {
    /** The last synced state per player, so that an unchanged state is not sent again. */
    private static final Map<UUID, Integer> SENT = new HashMap<>();

    private ClassLock() {}

    static void init() {
        SkillsAPI.registerSkillUnlockEvent(ClassLock::onUnlock);
        SkillsAPI.registerSkillLockEvent((player, categoryId, skillId) -> {
            // Only locks in the two paired categories force a resend.
            if (other(categoryId) != null) sync(player, ClassLockPayload.TOAST_NONE, true);
        });
        // Poll once a second; only a changed state goes over the wire.
        Services.EVENTS.onPlayerTickEnd(player -> {
            if (player.field_6012 % 20 == 0) sync(player, ClassLockPayload.TOAST_NONE, false);
        });
        // Dropping the entry means the first state after the next login is sent even if unchanged.
        Services.EVENTS.onPlayerLoggedOut(player -> SENT.remove(player.method_5667()));
        Services.EVENTS.onServerStopped(server -> SENT.clear());
    }

    /** Whether the lock is in force at all. */
    public static boolean enabled() {
        return StormcallerConfig.get(StormcallerConfig.SKILL_TREE_CLASS_LOCK) && BranchTransition.ownTabActive();
    }

    private static void onUnlock(class_3222 player, class_2960 categoryId, String skillId) {
        var other = other(categoryId);
        if (other == null) return;
        int toast = ClassLockPayload.TOAST_NONE;
        // The count is taken after the unlock, so 1 means this is the first skill in this tree. If
        // the other tree already has one, the unlock is reversed. Nodes starting with
        // "stormcaller_" are not counted.
        if (enabled() && unlockedCount(player, categoryId) == 1L
                && unlockedCount(player, other) > 0L) {
            SkillsAPI.getCategory(categoryId).flatMap(category -> category.getSkill(skillId))
                    .ifPresent(skill -> skill.lock(player));
            // 1: the Stormcaller unlock was taken back, 2: the class unlock was taken back.
            toast = SkillTab.STORMCALLER_CATEGORY.equals(categoryId) ? ClassLockPayload.TOAST_STORMCALLER : ClassLockPayload.TOAST_CLASS;
        }
        sync(player, toast, true);
    }

    private static void sync(class_3222 player, int toast, boolean force) {
        boolean enabled = enabled();
        boolean stormcallerBlocked = unlockedCount(player, SkillTab.CLASS_CATEGORY) > 0L;
        boolean classBlocked = unlockedCount(player, SkillTab.STORMCALLER_CATEGORY) > 0L;
        boolean classTree = BranchTransition.classBranchActive();
        // The tree variant is part of the synced state too.
        int bits = bits(enabled, stormcallerBlocked, classBlocked) | (classTree ? 8 : 0);
        var last = SENT.get(player.method_5667());
        // A toast or a forced call is always sent; otherwise only a changed bit set goes out. The
        // bits are 1 enabled, 2 stormcaller blocked, 4 class blocked and 8 class tree.
        if (!force && toast == ClassLockPayload.TOAST_NONE && last != null && last == bits) return;
        SENT.put(player.method_5667(), bits);
        Services.NETWORK.sendToPlayer(player, new ClassLockPayload(
            enabled, stormcallerBlocked, classBlocked, classTree, toast));
    }

    private static int bits(boolean enabled, boolean stormcallerBlocked, boolean classBlocked) {
        return (enabled ? 1 : 0) | (stormcallerBlocked ? 2 : 0) | (classBlocked ? 4 : 0);
    }

    @Nullable
    private static class_2960 other(class_2960 categoryId) {
        if (SkillTab.STORMCALLER_CATEGORY.equals(categoryId)) return SkillTab.CLASS_CATEGORY;
        if (SkillTab.CLASS_CATEGORY.equals(categoryId)) return SkillTab.STORMCALLER_CATEGORY;
        return null;
    }

    /** Unlocked skills of a category, ignoring our own "stormcaller_" nodes. */
    private static long unlockedCount(class_3222 player, class_2960 categoryId) {
        return SkillsAPI.getCategory(categoryId).map(category -> countUnlocked(category, player)).orElse(0L);
    }

    private static long countUnlocked(Category category, class_3222 player) {
        return category.streamUnlockedSkills(player)
                .filter(skill -> !skill.getId().startsWith("stormcaller_")).count();
    }
}
