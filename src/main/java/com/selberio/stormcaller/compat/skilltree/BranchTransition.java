/*
 * Keeps a player's saved skill-tree data in line with whichever Stormcaller branch is currently
 * loaded. `run` exports the player's skill data to NBT and removes node ids from the tabs that no
 * longer match the active variant. It imports the data back and sends messages only when something
 * was removed. When exactly one variant is active, it records that variant in the player's
 * persistent data. On a switch to the own tab, it copies experience over through
 * `takeOverExperience`.
 */
package com.selberio.stormcaller.compat.skilltree;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.platform.Services;

import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.puffish.skillsmod.api.SkillsAPI;

/**
 * Removes the Stormcaller skill nodes that the active skill-tree variant no longer
 * offers from a player's saved skill data, and carries experience over to the own
 * tab when it replaces the Class Skills branch. Runs on login and datapack reload;
 * the player is told how many nodes were reset.
 */
public final class BranchTransition {

    /**
     * Only ids with the stormcaller_weapon_lightning_ prefix are ever removed from this tab.
     */
    private static final net.minecraft.class_2960 WEAPON_CATEGORY =
            net.minecraft.class_2960.method_60655("skill_tree_rpgs", "weapon_skills");

    private BranchTransition() {}

    static void init() {
        Services.EVENTS.onPlayerLoggedIn(BranchTransition::run, true);
        // After a reload, every player currently online goes through the same check as at login.
        Services.EVENTS.onDatapackReloaded(server ->
                server.method_3760().method_14571().forEach(BranchTransition::run), true);
    }

    /** Is the Stormcaller branch loaded in the Class Skills tab? */
    public static boolean classBranchActive() {
        // The branch counts as loaded only when its root node exists in the Class Skills tab.
        return SkillsAPI.getCategory(SkillTab.CLASS_CATEGORY)
                .flatMap(c -> c.getSkill("stormcaller_root")).isPresent();
    }

    /** Is our own tab registered? */
    public static boolean ownTabActive() {
        return SkillsAPI.getCategory(SkillTab.STORMCALLER_CATEGORY).isPresent();
    }

    public static void run(class_3222 player) {
        boolean classActive = classBranchActive();
        boolean ownActive = ownTabActive();
        boolean weaponLoaded = SkillsAPI.getCategory(WEAPON_CATEGORY).isPresent();
        // Active means the tab is loaded and also contains our root node.
        boolean weaponActive = weaponLoaded && SkillsAPI.getCategory(WEAPON_CATEGORY)
                .flatMap(c -> c.getSkill("stormcaller_weapon_lightning_root")).isPresent();
        class_2487 nbt = new class_2487();
        SkillsAPI.exportPlayerData(player, nbt);
        class_2487 categories = nbt.method_10562("categories");
        String ownKey = SkillTab.STORMCALLER_CATEGORY.toString();
        String classKey = SkillTab.CLASS_CATEGORY.toString();
        String weaponKey = WEAPON_CATEGORY.toString();
        int ownStripped = 0;
        int classStripped = 0;
        int conflictStripped = 0;
        int weaponStripped = 0;
        // With only the Class branch loaded, a null prefix strips every id from the own tab.
        if (classActive && !ownActive) {
            ownStripped = strip(categories, ownKey, null);
            // Our nodes mixed with foreign ones in the Class Skills tab: drop ours.
            if (hasOurs(categories, classKey, "stormcaller_", true)
                    && hasOurs(categories, classKey, "stormcaller_", false))
                conflictStripped = strip(categories, classKey, "stormcaller_");
        } else if (ownActive && !classActive && !SkillTreeVariant.choose().classTree()) {
            classStripped = strip(categories, classKey, "stormcaller_");
        }
        if (weaponLoaded && !weaponActive && !SkillTreeVariant.weapon().on())
            weaponStripped = strip(categories, weaponKey, "stormcaller_weapon_lightning_");
        // The data is written back only when at least one node was removed.
        if (ownStripped + classStripped + conflictStripped + weaponStripped > 0) {
            SkillsAPI.importPlayerData(player, nbt);
            // Removals from the own tab are reported with moved.class, and removals from Class
            // Skills with moved.own.
            message(player, "moved.class", ownStripped);
            message(player, "moved.own", classStripped);
            message(player, "moved.conflict", conflictStripped);
            message(player, "moved.weapon", weaponStripped);
            Stormcaller.LOGGER.debug("Stormcaller skills: nodes reset for {}: own tab {}, Class Skills {} (+{} conflict), Weapon Skills {}",
                    player.method_7334().getName(), ownStripped, classStripped,
                    conflictStripped, weaponStripped);
        }
        // With both or neither variant active, the stored variant and the experience stay as they
        // are.
        if (classActive == ownActive) return;
        class_2487 data = Services.ENTITY_DATA.persistentData(player);
        String last = data.method_10558(LAST_VARIANT);
        // An empty stored value is treated as the first switch, which makes `takeOverExperience`
        // stricter.
        if (ownActive && !"own".equals(last)) takeOverExperience(player, last.isEmpty());
        data.method_10582(LAST_VARIANT, classActive ? "class" : "own");
    }

    /**
     * A zero count sends no message.
     */
    private static void message(class_3222 player, String key, int count) {
        if (count > 0) player.method_43496(net.minecraft.class_2561.method_43469(
                "skill.stormcaller." + key, count));
    }

    /**
     * Key in the player's persistent data that holds "class" or "own".
     */
    private static final String LAST_VARIANT = "stormcaller_skill_variant";

    /** Does this tab hold nodes of ours (prefixed) or foreign ones (unprefixed)? */
    private static boolean hasOurs(class_2487 categories, String key, String prefix, boolean mine) {
        // Tag type 10 is a compound; a missing tab or one of another type counts as holding
        // nothing.
        if (!categories.method_10573(key, 10)) return false;
        for (net.minecraft.class_2520 entry : categories.method_10562(key)
                .method_10554("unlocked_skills", 8))
            if (entry.method_10714().startsWith(prefix) == mine) return true;
        return false;
    }

    /** Raises the own tab's experience total to the Class Skills total. On the first
     *  switch this only happens while the own tab has no experience yet. */
    private static void takeOverExperience(class_3222 player, boolean firstTime) {
        var own = SkillsAPI.getCategory(SkillTab.STORMCALLER_CATEGORY)
                .flatMap(net.puffish.skillsmod.api.Category::getExperience).orElse(null);
        var classes = SkillsAPI.getCategory(SkillTab.CLASS_CATEGORY)
                .flatMap(net.puffish.skillsmod.api.Category::getExperience).orElse(null);
        // Without an experience source on either tab there is nothing to copy.
        if (own == null || classes == null) return;
        int ownTotal = own.getTotal(player);
        int classTotal = classes.getTotal(player);
        // Example: on the first switch, own 0 and class 120 become 120, while own 30 stays 30; on
        // a later switch, own 30 rises to 120. A total is never lowered.
        if (ownTotal < classTotal && (!firstTime || ownTotal == 0)) {
            own.setTotal(player, classTotal);
            Stormcaller.LOGGER.debug("Stormcaller skills: experience of the own tab {} -> {} for {}",
                    ownTotal, classTotal, player.method_7334().getName());
        }
    }

    /**
     * Returns how many ids were removed; a missing tab gives 0.
     */
    private static int strip(class_2487 categories, String key, String prefix) {
        if (!categories.method_10573(key, 10)) return 0;
        class_2487 category = categories.method_10562(key);
        net.minecraft.class_2499 kept = new net.minecraft.class_2499();
        int removed = 0;
        for (net.minecraft.class_2520 entry : category.method_10554(
                "unlocked_skills", 8)) {
            String id = entry.method_10714();
            // A null prefix removes every id; otherwise only ids with the prefix go.
            if (prefix == null || id.startsWith(prefix)) removed++;
            else kept.add(net.minecraft.class_2519.method_23256(id));
        }
        // The list of kept ids replaces the old list, keeping their order.
        category.method_10566("unlocked_skills", kept);
        return removed;
    }
}
