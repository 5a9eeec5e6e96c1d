/*
 * Starts a TestGame server with a given skill_tree section in server.json and checks where the
 * Stormcaller branch ends up in Skill Tree. The branch can merge into the Class Skills tab with
 * the respace or gap layout, or sit in its own tab, with or without the class lock, and a test
 * covers switching between these. start and reload write the config first, then capture everything
 * printed to System.err during startup or data-pack reload into logged, where the tests look for
 * exact messages. Player skill data is cleared before and after each test. cleanUp also disables
 * the broken pack, deletes the config file and clears remote config, so no test sees another's
 * state.
 */
package com.selberio.stormcaller.compat.skilltree;

import static org.junit.jupiter.api.Assertions.*;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.TestGame;
import com.selberio.stormcaller.config.StormcallerConfigs;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.ResourcePackActivationType;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.puffish.skillsmod.SkillsMod;
import net.puffish.skillsmod.api.Category;
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.api.config.ConfigContext;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;
import net.puffish.skillsmod.config.CategoryConfig;
import net.puffish.skillsmod.config.reader.PackConfigReader;
import net.skill_tree_rpgs.utils.SkillHelper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Stormcaller branch in Skill Tree as the server loads it: variants, class lock, branch transition. */
public class SkillBranchTest {
    /** A pack (test resources) whose class_branch.json has no forms. */
    static final class_2960 BROKEN = Stormcaller.id("test_broken_layout");
    /**
     * Id of the Weapon Skills category, used to check whether the Lightning Bolt nodes were added.
     */
    static final class_2960 WEAPON = class_2960.method_60655("skill_tree_rpgs", "weapon_skills");

    static {
        // Registered once when the class loads. Tests switch the pack on with enablePack, and
        // cleanUp always switches it off again.
        ResourceManagerHelper.registerBuiltinResourcePack(BROKEN, null, class_2561.method_43470("broken"),
                ResourcePackActivationType.NORMAL);
    }

    /** The id TestGame's player joins with; its skill data is cleared before each test. */
    public static final UUID PLAYER = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8));

    /**
     * Like Runnable, but may throw checked exceptions, so log can wrap server startup and reloads.
     */
    public interface Action {
        void run() throws Exception;
    }

    /** Writes server.json with only this skill_tree section (the rest gets its defaults). */
    public static void config(String skillTree) throws Exception {
        Path file = StormcallerConfigs.serverFile().path();
        Files.createDirectories(file.getParent());
        // Overwrites the whole file each time, so a setting from an earlier call never carries
        // over.
        Files.writeString(file, "{\"skill_tree\": {" + skillTree + "}}");
    }

    /** Runs the action and returns what it logged. */
    public static String log(Action action) throws Exception {
        // stderr is swapped for an autoflushing buffer and restored in finally, even when the
        // action throws. In that case the exception propagates and the captured text is discarded.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    /**
     * Set by start and closed in cleanUp; stays null if the start itself failed.
     */
    private TestGame game;
    private String logged;

    private void start(String skillTree) throws Exception {
        config(skillTree);
        // game is assigned inside the lambda because log's return value is the captured text, not
        // the game.
        logged = log(() -> game = TestGame.start());
    }

    private void reload(String skillTree) throws Exception {
        config(skillTree);
        // Reuses the running server. The config must be written first because the reload reads it.
        logged = log(game.server::reloadDataPacks);
    }

    @BeforeEach
    void clearSkills() {
        SkillsMod.getInstance().readPlayer(PLAYER, new class_2487());
    }

    @AfterEach
    void cleanUp() throws Exception {
        if (game != null) game.close();
        clearSkills();
        // Also covers a test that failed after enabling BROKEN but before disabling it.
        ResourceManagerHelper.disablePack(BROKEN);
        Files.deleteIfExists(StormcallerConfigs.serverFile().path());
        // Undoes applyRemote, which variantRules and the hook test use in place of the file.
        StormcallerConfigs.clearRemote();
    }

    static Category category(class_2960 id) {
        return SkillsAPI.getCategory(id).orElseThrow();
    }

    private Set<String> unlocked(class_2960 category) {
        // Reads the mod's stored data directly, so it shows what was kept after a lock took an
        // unlock back.
        return SkillsMod.getInstance().data(game.player.method_5667(), category).unlocked;
    }

    private List<ClassLockPayload> lockPayloads() {
        // Keeps only ClassLockPayload entries in the order they were received, so getLast is the
        // most recent one sent.
        return game.player.receivedPayloads.stream().filter(ClassLockPayload.class::isInstance)
                .map(ClassLockPayload.class::cast).toList();
    }

    private static String pos(CategoryConfig.Skill skill) {
        return skill.x() + "," + skill.y();
    }

    @Test
    void classTreeRespaceThenGapOnReload() throws Exception {
        // No layout is configured, so the log shows respace as the default layout.
        start("\"mode\": \"class_tree\"");
        assertTrue(SkillsMixinState.hooksReady());
        assertTrue(logged.contains("Class Skills tab of Skill Tree (mode class_tree), layout respace"), logged);
        assertTrue(SkillsAPI.getCategory(SkillTab.STORMCALLER_CATEGORY).isEmpty());
        var skills = category(SkillTab.CLASS_CATEGORY).getConfig().skills();
        assertTrue(skills.get("stormcaller_root").root());
        // Reads wizard_root's coordinates straight from the pack's skills.json. Comparing them
        // with the loaded category shows whether the layout moved the node.
        var raw = new PackConfigReader(ResourceManagerHelper.currentResources(class_3264.field_14190), "skill_tree_rpgs")
                .read(Path.of("categories", "class_skills", "skills.json")).getSuccess().orElseThrow()
                .getJson().getAsJsonObject().getAsJsonObject("wizard_root");
        String asRead = raw.get("x").getAsInt() + "," + raw.get("y").getAsInt();
        assertNotEquals(asRead, pos(skills.get("wizard_root")));
        assertTrue(category(WEAPON).getSkill("stormcaller_weapon_lightning_root").isPresent());

        // gap moves no existing nodes, so after this reload wizard_root must be back at its
        // position as read. Weapon Skills drops the lightning root.
        reload("\"class_tree_layout\": \"gap\", \"weapon_skills\": false");
        assertTrue(logged.contains("layout gap"), logged);
        assertTrue(logged.contains("no Lightning Bolt nodes in Weapon Skills (weapon_skills = false)"), logged);
        skills = category(SkillTab.CLASS_CATEGORY).getConfig().skills();
        assertEquals(asRead, pos(skills.get("wizard_root")));
        assertTrue(skills.containsKey("stormcaller_root"));
        assertTrue(category(WEAPON).getSkill("stormcaller_weapon_lightning_root").isEmpty());
    }

    @Test
    void ownTabLeavesTheClassTabAsRead() throws Exception {
        start("\"mode\": \"own_tab\"");
        assertTrue(logged.contains("Stormcaller skills: own tab (mode own_tab)."), logged);
        assertTrue(category(SkillTab.STORMCALLER_CATEGORY).getSkill("root").orElseThrow().isRoot());
        assertTrue(category(SkillTab.CLASS_CATEGORY).streamSkills().noneMatch(s -> s.getId().startsWith("stormcaller_")));
        // The own tab must also be listed in SkillHelper.RESET_CATEGORIES.
        assertTrue(SkillHelper.RESET_CATEGORIES.contains(SkillTab.STORMCALLER_CATEGORY));
    }

    @Test
    void classLockTakesBackTheSecondClassAndSyncs() throws Exception {
        start("\"mode\": \"own_tab\", \"class_lock\": true");
        var wizard = category(SkillTab.CLASS_CATEGORY).getSkill("wizard_root").orElseThrow();
        var root = category(SkillTab.STORMCALLER_CATEGORY).getSkill("root").orElseThrow();
        // wizard_root is unlocked first, so the Stormcaller root unlock that follows is taken back
        // and a payload with the Stormcaller toast is sent.
        wizard.unlock(game.player);
        root.unlock(game.player);
        assertFalse(unlocked(SkillTab.STORMCALLER_CATEGORY).contains("root"));
        assertEquals(new ClassLockPayload(true, true, false, false, ClassLockPayload.TOAST_STORMCALLER),
                lockPayloads().getLast());

        // The order is reversed here: with Stormcaller holding its root, unlocking wizard_root is
        // the one refused.
        wizard.lock(game.player);
        root.unlock(game.player);
        wizard.unlock(game.player);
        assertFalse(unlocked(SkillTab.CLASS_CATEGORY).contains("wizard_root"));
        assertEquals(new ClassLockPayload(true, false, true, false, ClassLockPayload.TOAST_CLASS),
                lockPayloads().getLast());

        // Polled once a second: nothing new while unchanged, one payload after a change.
        int sent = lockPayloads().size();
        // Forty ticks with no change must send nothing. Importing empty data changes the state,
        // and within the next twenty ticks exactly one payload follows.
        game.tick(40);
        assertEquals(sent, lockPayloads().size());
        SkillsAPI.importPlayerData(game.player, new class_2487());
        game.tick(20);
        assertEquals(List.of(new ClassLockPayload(true, false, false, false, 0)),
                lockPayloads().subList(sent, lockPayloads().size()));
        // Every lock sends, changed or not.
        category(SkillTab.CLASS_CATEGORY).getSkill("rogue_root").orElseThrow().lock(game.player);
        // rogue_root was never unlocked, yet locking it still sends a payload. The unlock and lock
        // of root then add one each.
        assertEquals(sent + 1, lockPayloads().size());
        root.unlock(game.player);
        root.lock(game.player);
        assertEquals(sent + 3, lockPayloads().size());
    }

    @Test
    void branchTransitionResetsNodesOfTheUnusedPlace() throws Exception {
        start("\"mode\": \"class_tree\"");
        // A node unlocked in the Class Skills tab and 500 class experience form the state that the
        // following switches must handle.
        category(SkillTab.CLASS_CATEGORY).getSkill("stormcaller_root").orElseThrow().unlock(game.player);
        category(SkillTab.CLASS_CATEGORY).getExperience().orElseThrow().setTotal(game.player, 500);

        // A broken layout: the own tab stands in, the Class Skills nodes stay saved.
        ResourceManagerHelper.enablePack(BROKEN);
        reload("\"mode\": \"class_tree\"");
        assertTrue(logged.contains("using the own tab instead: java.lang.IllegalArgumentException: no forms"), logged);
        assertTrue(BranchTransition.ownTabActive());
        assertEquals(Set.of("stormcaller_root"), unlocked(SkillTab.CLASS_CATEGORY));
        // While the own tab stands in, it shows the 500 experience of the Class Skills tab. No
        // reset message is sent, because the nodes are only kept.
        assertEquals(500, category(SkillTab.STORMCALLER_CATEGORY).getExperience().orElseThrow().getTotal(game.player));
        assertEquals(List.of(), game.player.receivedMessages);
        ResourceManagerHelper.disablePack(BROKEN);
        // Closing here makes the next start a fresh login, which is when the reset happens.
        game.close();

        // The next start uses the own tab: the Class Skills nodes are reset at login.
        start("\"mode\": \"own_tab\"");
        assertEquals(Set.of(), unlocked(SkillTab.CLASS_CATEGORY));
        assertEquals(List.of("Stormcaller skills now sit in their own tab: 1 Stormcaller nodes of the Class Skills tab were reset."),
                game.player.receivedMessages.stream().map(class_2561::getString).toList());

        // The opposite switch: a node taken in the own tab is reset by a reload into class_tree
        // mode, and the last message counts it.
        category(SkillTab.STORMCALLER_CATEGORY).getSkill("root").orElseThrow().unlock(game.player);
        reload("\"mode\": \"class_tree\"");
        assertEquals(Set.of(), unlocked(SkillTab.STORMCALLER_CATEGORY));
        assertEquals("Stormcaller skills now sit in the Class Skills tab: 1 nodes of the Stormcaller tab were reset.",
                game.player.receivedMessages.getLast().getString());
    }

    @Test
    void experienceCarriesOverARestartOfTheSameWorld() throws Exception {
        start("\"mode\": \"class_tree\"");
        category(SkillTab.CLASS_CATEGORY).getExperience().orElseThrow().setTotal(game.player, 500);
        // Stormcaller's own stored experience is set to 200. After the restart in own_tab mode the
        // tab must show the class tab's 500, not 200.
        SkillsMod.getInstance().data(PLAYER, SkillTab.STORMCALLER_CATEGORY).experience = 200;
        game.close();
        config("\"mode\": \"own_tab\"");
        game = TestGame.startAgain();
        assertEquals(500, category(SkillTab.STORMCALLER_CATEGORY).getExperience().orElseThrow().getTotal(game.player));
    }

    @Test
    void autoWithMoreRpgClassesUsesTheOwnTab() throws Exception {
        // A separate game process runs with More RPG Classes - Skill Tree added through a system
        // property. It gets a temporary directory holding its own config in auto mode, and the
        // test checks that process's output.
        Path dir = Files.createTempDirectory("mrpgc");
        Files.createDirectories(dir.resolve("config/stormcaller"));
        Files.writeString(dir.resolve("config/stormcaller/server.json"), "{\"skill_tree\": {\"mode\": \"auto\"}}");
        String out = TestGame.runSeparately(dir, "stormcaller.extraMods=mrpgc_skill_tree", "stormcaller.ticks=1");
        assertTrue(out.contains("own tab (mode auto, More RPG Classes - Skill Tree is installed)"), out);
        assertTrue(out.contains("no Lightning Bolt nodes in Weapon Skills (More RPG Classes - Skill Tree is installed "
                + "and mode is not class_tree)"), out);
        assertTrue(out.contains("loaded [skill_tree_rpgs:class_skills, skill_tree_rpgs:weapon_skills, stormcaller:stormcaller]"), out);
    }

    @Test
    void variantRules() {
        // applyRemote sets the config without a file. The expected records pair each decision with
        // the reason text that the log shows.
        StormcallerConfigs.applyRemote("{\"skill_tree\": {\"mode\": \"own_tab\", \"weapon_skills\": false}}");
        assertEquals(new SkillTreeVariant.Choice(false, "mode own_tab", true), SkillTreeVariant.choose());
        assertEquals(new SkillTreeVariant.WeaponChoice(false, "weapon_skills = false"), SkillTreeVariant.weapon());
        StormcallerConfigs.applyRemote("{\"skill_tree\": {\"mode\": \"auto\", \"class_tree_layout\": \"gap\"}}");
        // With weapon_skills left unset, the lightning nodes go into Weapon Skills.
        assertEquals(new SkillTreeVariant.Choice(true, "mode auto", false), SkillTreeVariant.choose());
        assertEquals(new SkillTreeVariant.WeaponChoice(true, "Weapon Skills"), SkillTreeVariant.weapon());
    }

    @Test
    void hookFallsBackToTheCategoryAsRead() throws Exception {
        TestGame.boot();
        StormcallerConfigs.applyRemote("{\"skill_tree\": {\"mode\": \"own_tab\"}}");
        class_3300 resources = ResourceManagerHelper.openResources(class_3264.field_14190);
        var reader = new PackConfigReader(resources, "skill_tree_rpgs");
        // The fixed arguments here match what hook() passes on every call.
        var context = new ConfigContext(null);
        Result<CategoryConfig, Problem> read = reader.readCategory("skill_tree_rpgs", "class_skills", 0, context);
        // The mode is taken when a load starts. After class_tree is applied at the next step, this
        // load still behaves as own_tab: read comes back unchanged, and filterOwnTab leaves the
        // own tab's ids alone.
        ClassBranchHook.onLoadStart();
        assertSame(read, hook(reader, resources, "other", read));
        assertSame(read, hook(reader, resources, "skill_tree_rpgs", read));

        StormcallerConfigs.applyRemote("{\"skill_tree\": {\"mode\": \"class_tree\"}}");
        Result<CategoryConfig, Problem> failed = Result.failure(Problem.message("broken"));
        // A failed read is handed back as the same instance in any mode.
        assertSame(failed, hook(reader, resources, "skill_tree_rpgs", failed));
        List<String> ids = List.of("stormcaller");
        assertSame(ids, ClassBranchHook.filterOwnTab("stormcaller", ids));
        assertSame(read, hook(reader, resources, "skill_tree_rpgs", read));

        ResourceManagerHelper.enablePack(BROKEN);
        class_3300 broken = ResourceManagerHelper.openResources(class_3264.field_14190);
        ClassBranchHook.onLoadStart();
        // With the broken pack the layout fails, and the hook falls back to the category as read.
        assertSame(read, hook(new PackConfigReader(broken, "skill_tree_rpgs"), broken, "skill_tree_rpgs", read));
        ResourceManagerHelper.disablePack(BROKEN);

        resources = ResourceManagerHelper.openResources(class_3264.field_14190);
        ClassBranchHook.onLoadStart();
        // A fresh load in class_tree mode adds stormcaller_root to class_skills. filterOwnTab then
        // drops the "stormcaller" id in the stormcaller namespace only.
        var extended = hook(new PackConfigReader(resources, "skill_tree_rpgs"), resources, "skill_tree_rpgs", read);
        assertTrue(extended.getSuccess().orElseThrow().skills().containsKey("stormcaller_root"));
        assertSame(ids, ClassBranchHook.filterOwnTab("skill_tree_rpgs", ids));
        assertEquals(List.of("x"), ClassBranchHook.filterOwnTab("stormcaller", List.of("stormcaller", "x")));
    }

    private static Result<CategoryConfig, Problem> hook(PackConfigReader reader, class_3300 resources, String namespace,
            Result<CategoryConfig, Problem> original) {
        // Always reads class_skills with the same remaining arguments, so each call differs only
        // in reader, resources, namespace and original.
        return ClassBranchHook.afterReadCategory(reader, resources, namespace, "class_skills", 0,
                new ConfigContext(null), original);
    }
}
