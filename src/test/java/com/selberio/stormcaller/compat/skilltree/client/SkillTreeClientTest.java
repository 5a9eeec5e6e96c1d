/*
 * Starts a game in own_tab mode with the class lock and checks what the client shows. First it
 * checks the tooltip lines TranslationUtil resolves for Stormcaller definitions. It then unlocks
 * wizard_root and the Stormcaller root, so the root is taken back. That must add the BLOCKED line,
 * show the toast and draw the root as LOCKED, and after a disconnect the lock is off and the root
 * shows as AVAILABLE. The finally block clears player data, closes the game and deletes the
 * config, so later tests start from defaults.
 */
package com.selberio.stormcaller.compat.skilltree.client;

import static org.junit.jupiter.api.Assertions.*;

import com.selberio.stormcaller.TestGame;
import com.selberio.stormcaller.compat.skilltree.SkillBranchTest;
import com.selberio.stormcaller.compat.skilltree.SkillTab;
import com.selberio.stormcaller.config.StormcallerConfigs;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.puffish.skillsmod.SkillsMod;
import net.puffish.skillsmod.api.Skill;
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.client.data.ClientCategoryData;
import net.skill_tree_rpgs.utils.TranslationUtil;
import org.junit.jupiter.api.Test;

/** The skill tree on the client: node tooltips, the class-lock state with its toast, locked roots. */
class SkillTreeClientTest {
    private static final String POWER = "+1% Lightning Spell Power";
    private static final String INFO = "Stormcaller is a class: it cannot be combined with another class tree.";
    private static final String BLOCKED = "Blocked: you already follow another class.";

    private static List<String> lines(String definition) {
        // resolve's result is treated as a list of class_2561; anything else fails the test with a
        // ClassCastException.
        return ((List<?>) TranslationUtil.resolve(definition)).stream().map(t -> ((class_2561) t).getString()).toList();
    }

    @Test
    void tooltipsLockStateToastAndLockedRoot() throws Exception {
        SkillBranchTest.config("\"mode\": \"own_tab\", \"class_lock\": true");
        // Clears the shared player id first, so unlocks from other tests cannot trigger the lock.
        SkillsMod.getInstance().readPlayer(SkillBranchTest.PLAYER, new class_2487());
        TestGame game = TestGame.start();
        try {
            assertEquals(List.of(POWER), lines("stormcaller_boost"));
            assertEquals(List.of("Far Jump", "Lightning Bolt jumps +2 blocks farther."),
                    lines("stormcaller_weapon_lightning_jump"));
            assertEquals("Requires Combat Roll", lines("stormcaller_static_trap").getLast());
            assertEquals("Requires Combat Roll", lines("stormcaller_charged_roll").getLast());
            assertEquals(2, lines("stormcaller_forked_spark").size());
            game.tick(20);
            // The root's INFO line is only checked after 20 ticks have run.
            assertEquals(List.of(POWER, INFO), lines("stormcaller_root"));

            var own = SkillsAPI.getCategory(SkillTab.STORMCALLER_CATEGORY).orElseThrow();
            SkillsAPI.getCategory(SkillTab.CLASS_CATEGORY).orElseThrow().getSkill("wizard_root").orElseThrow()
                    .unlock(game.player);
            own.getSkill("root").orElseThrow().unlock(game.player);
            // Two ticks for the lock state and the toast to reach the client.
            game.tick(2);
            assertEquals(List.of(POWER, INFO, BLOCKED), lines("stormcaller_root"));
            assertEquals("periodic_notification: One class at a time / Stormcaller skill taken back: you follow another class.",
                    game.client.method_1566().shown.getLast());
            var ownData = ClientCategoryData.of(game.player, SkillTab.STORMCALLER_CATEGORY).orElseThrow();
            var skills = ownData.getConfig().skills();
            assertEquals(Skill.State.LOCKED, ownData.getSkillState(skills.get("root")));

            // Logout: all off again, the root shows its own state.
            game.client.disconnect();
            assertFalse(ClassLockClient.enabled());
            assertEquals(Skill.State.AVAILABLE, ClientCategoryData.of(game.player, SkillTab.STORMCALLER_CATEGORY)
                    .orElseThrow().getSkillState(skills.get("root")));
        } finally {
            // Resets player data while the game still runs, before closing it.
            SkillsAPI.importPlayerData(game.player, new class_2487());
            game.close();
            Files.deleteIfExists(StormcallerConfigs.serverFile().path());
        }
    }
}
