/*
 * Declares each server setting of Stormcaller as a typed key (Bool, Int, Num, Str). Each key
 * carries its section, its name, a default, bounds for numbers or a list of choices for strings,
 * and its doc lines. SPEC gathers all of them into one ConfigSpec, together with the file header,
 * section texts, restart flags and a map of renamed keys. The file loading and reading code works
 * from SPEC. Callers read values through the four get overloads, each of which forwards to
 * Services.CONFIG. SPEC is declared below every key because Java runs static initialisers in text
 * order and rejects a forward reference by simple name.
 */
package com.selberio.stormcaller.config;

import com.selberio.stormcaller.platform.Services;

import java.util.List;
import java.util.Map;

/** Server config of Stormcaller: the keys, their sections and docs. The values in effect are
 * read through {@link Services#CONFIG}. Sections marked as restart-only take effect on the next
 * server start. */
public final class StormcallerConfig {

    /**
     * Every key in this class is of this type. StormcallerConfigs.get reads any key that is not
     * CLIENT from the values the server sent, or from the local server file when none were sent.
     */
    private static final ConfigKey.Type SERVER = ConfigKey.Type.SERVER;

    // ─── wizards tier one ───
    public static final String WIZARDS_TIER_ONE_SECTION = "wizards_tier_one";
    /**
     * Bool arguments are the type, section, key name, default, then doc lines. This section is the
     * only one flagged restart-only in SPEC. On /reload, StormcallerConfigs.loadServer keeps the
     * old value through keepRestartValues and sets restartPending, so the new value is read at the
     * next server start.
     */
    public static final ConfigKey.Bool WIZARDS_TIER_ONE_ENABLED = new ConfigKey.Bool(SERVER, WIZARDS_TIER_ONE_SECTION, "enabled", true,
        "Add Lightning Spell Power to the Wizard Robe and the Wizard Staff.");
    /**
     * Num arguments after the key name are the default, lower bound and upper bound. The file
     * header says a value out of range is set to the nearest allowed one, so 12 here would become
     * 10 and -1 would become 0.
     */
    public static final ConfigKey.Num WIZARD_ROBE_LIGHTNING = new ConfigKey.Num(SERVER, WIZARDS_TIER_ONE_SECTION, "wizard_robe_lightning",
        0.2, 0, 10, "Lightning Spell Power per Wizard Robe piece (multiplier on base, 0.2 = +20%).");
    /**
     * A flat amount rather than a multiplier, so its upper bound (1000) is far wider than the 10
     * of the robe key.
     */
    public static final ConfigKey.Num WIZARD_STAFF_LIGHTNING = new ConfigKey.Num(SERVER, WIZARDS_TIER_ONE_SECTION, "wizard_staff_lightning",
        5, 0, 1000, "Flat Lightning Spell Power on the Wizard Staff (main hand).");

    // ─── shock ───
    public static final String SHOCK_SECTION = "shock";
    /**
     * Bounded to 0–60 seconds. The default of 0.5 is one third of the Nova stun below.
     */
    public static final ConfigKey.Num SHOCK_STUN_SECONDS = new ConfigKey.Num(SERVER, SHOCK_SECTION, "stun_seconds", 0.5, 0, 60,
        "Stun duration of a shock on normal targets, in seconds.");
    /**
     * A separate key because the doc text says Nova always shocks. This duration therefore applies
     * on every Nova hit, independent of any shock roll.
     */
    public static final ConfigKey.Num NOVA_STUN_SECONDS = new ConfigKey.Num(SERVER, SHOCK_SECTION, "nova_stun_seconds", 1.5, 0, 60,
        "Stun duration of Lightning Nova on normal targets, in seconds (it always shocks).");
    /**
     * More than one string after the bounds gives several doc lines. A default of 2 with a range
     * of 0–30 allows the pause to be switched off with 0, as the last line states.
     */
    public static final ConfigKey.Num SHOCK_STUN_PAUSE_SECONDS = new ConfigKey.Num(SERVER, SHOCK_SECTION, "stun_pause_seconds", 2, 0, 30,
        "Pause after a stun from a shock, in seconds: when the stun of a target ends, shocks cannot stun",
        "that target again for this long. The pause belongs to the target, so several attackers share it.",
        "Shocks in that time still give a stage of 'Shocked', but no stun, and they do not lengthen a running stun.",
        "Lightning Nova always stuns, also during the pause, and the pause starts again after its stun.",
        "Stuns of other mods or commands are not changed and do not start the pause. 0 = no pause.");
    /**
     * Defaults to false, so players are treated like shock-resistant targets (slowed, not stunned)
     * unless an operator opts in.
     */
    public static final ConfigKey.Bool SHOCK_STUN_PLAYERS = new ConfigKey.Bool(SERVER, SHOCK_SECTION, "stun_players", false,
        "true: players are stunned like normal targets. false: players are slowed like bosses.",
        "Players get the 'Shocked' stages either way.");
    /**
     * Per stage, on lightning damage only. With the defaults of 0.05 and five stages, the doc
     * implies at most +25% lightning damage taken.
     */
    public static final ConfigKey.Num SHOCKED_DAMAGE_PER_STAGE = new ConfigKey.Num(SERVER, SHOCK_SECTION, "shocked_damage_per_stage",
        0.05, 0, 10, "'Shocked' (all targets): extra lightning damage taken per stage (0.05 = +5%).",
        "Other damage types are not changed.");
    /**
     * Int with bounds 1–255. The lower bound of 1 means stages cannot be disabled here; that is
     * done by setting SHOCKED_SECONDS to 0.
     */
    public static final ConfigKey.Int SHOCKED_MAX_STAGES = new ConfigKey.Int(SERVER, SHOCK_SECTION, "shocked_max_stages",
        5, 1, 255, "'Shocked' (all targets): highest stage.");
    /**
     * 0 is in range on purpose, because it is the switch that turns the 'Shocked' stages off
     * altogether.
     */
    public static final ConfigKey.Num SHOCKED_SECONDS = new ConfigKey.Num(SERVER, SHOCK_SECTION, "shocked_seconds",
        8, 0, 600, "'Shocked' (all targets): duration in seconds. Every new shock adds a stage and refreshes the duration.",
        "0 turns the stages off.");
    /**
     * Applies only to targets in the shock_resistant tag, which the shock section text describes
     * as bosses.
     */
    public static final ConfigKey.Bool SLOW_ENABLED = new ConfigKey.Bool(SERVER, SHOCK_SECTION, "slow_enabled", true,
        "Bosses (#stormcaller:shock_resistant): slow the target briefly on a shock instead of stunning it.");
    /**
     * Bounded to 0–1 because it is a fraction of movement speed: 1 would remove all of it, and 0.5
     * halves it.
     */
    public static final ConfigKey.Num SLOW_AMOUNT = new ConfigKey.Num(SERVER, SHOCK_SECTION, "slow_amount",
        0.5, 0, 1, "Bosses: movement speed reduction of the slow (0.5 = -50%).");
    /**
     * Bounded to 0–60 seconds like the stun durations.
     */
    public static final ConfigKey.Num SLOW_SECONDS = new ConfigKey.Num(SERVER, SHOCK_SECTION, "slow_seconds",
        1, 0, 60, "Bosses: duration of the slow, in seconds.");
    /**
     * Counted from the end of the slow, not from the shock. With the defaults, a boss slowed for 1
     * s can be slowed again 3 s after that, 4 s after the first shock.
     */
    public static final ConfigKey.Num SLOW_COOLDOWN_SECONDS = new ConfigKey.Num(SERVER, SHOCK_SECTION, "slow_cooldown_seconds",
        3, 0, 600, "Bosses: after a slow ends, the same target cannot be slowed again for this many seconds.",
        "Stages of 'Shocked' still stack in that time.");

    // ─── ricochet fix ───
    public static final String RICOCHET_SECTION = "ricochet";
    /**
     * The old key name is mapped to this key in the last argument of SPEC. A value stored under
     * ricochet.fix_all_spells is therefore taken over once, as the doc line says.
     */
    public static final ConfigKey.Bool RICOCHET_FIX_ALL_SPELLS = new ConfigKey.Bool(SERVER, RICOCHET_SECTION, "fix_ricochet_all_spells", false,
        "Apply the ricochet fix to the projectiles of all spells, also those of other mods.",
        "Up to 0.2.0 this key was called fix_all_spells; an old value is taken over once.");
    /** The earlier name of the key of {@link #RICOCHET_FIX_ALL_SPELLS}; its value is taken over once. */
    public static final String RICOCHET_FIX_ALL_SPELLS_OLD_KEY = "fix_all_spells";

    // ─── trades ───
    public static final String TRADES_SECTION = "trades";
    /**
     * Per the doc text, this only affects offers rolled after the change. Turning it off does not
     * remove Lightning offers a merchant already holds.
     */
    public static final ConfigKey.Bool TRADES_WIZARD_MERCHANT = new ConfigKey.Bool(SERVER, TRADES_SECTION, "wizard_merchant", true,
        "The Wizard Merchant of Wizards also offers Lightning items, like the other schools: Lightning Rune",
        "(level 1), Lightning Wand (level 2), enchanted Lightning Staff (level 5). false: no Lightning offers,",
        "the merchant picks from the offers of the other schools only. Applies to offers rolled from now on;",
        "merchants keep the offers they already have.");

    // ─── skill tree ───
    public static final String SKILL_TREE_SECTION = "skill_tree";
    /**
     * Str takes a default and the list of allowed choices. The header says an unknown choice gets
     * the default, so a typo such as "own-tab" would act as class_tree. Changing the value moves
     * the branch and resets nodes taken in the old place.
     */
    public static final ConfigKey.Str SKILL_TREE_MODE = new ConfigKey.Str(SERVER, SKILL_TREE_SECTION, "mode",
        "class_tree", List.of("auto", "own_tab", "class_tree"),
        "Where the Stormcaller branch goes.",
        "class_tree: into the Class Skills tab of Skill Tree, next to the other classes, also with More RPG Classes -",
        "  Skill Tree (then into its circle).",
        "auto: like class_tree, but with More RPG Classes - Skill Tree installed into an own Stormcaller tab instead.",
        "own_tab: always into the own Stormcaller tab.",
        "If the branch cannot be added to the Class Skills tab (unknown layout, data errors), the own tab is used",
        "and the log says why; nodes taken in the Class Skills tab stay saved and come back after the fix.",
        "Changing this setting moves the branch: nodes taken in the old place are reset and their points can be",
        "spent again. Takes effect on /reload or restart.");
    /**
     * The node layout itself comes from the data file named in the doc, not from this key; this
     * key only turns those nodes on or off.
     */
    public static final ConfigKey.Bool SKILL_TREE_WEAPON_SKILLS = new ConfigKey.Bool(SERVER, SKILL_TREE_SECTION, "weapon_skills", true,
        "Lightning Bolt nodes in the Weapon Skills tab of Skill Tree (one fixed node and a choice of two, like the",
        "staves of the other schools). Only without More RPG Classes - Skill Tree or with mode = class_tree (then in",
        "its Weapon Skills tab). Place and nodes are data: data/stormcaller/stormcaller_skill_tree/weapon_branch.json");
    /**
     * Only matters when the branch lands in the Class Skills tab. Per the doc, respace falls back
     * to gap when the circle is irregular.
     */
    public static final ConfigKey.Str SKILL_TREE_CLASS_TREE_LAYOUT = new ConfigKey.Str(SERVER, SKILL_TREE_SECTION, "class_tree_layout",
        "respace", List.of("respace", "gap"),
        "How the branch gets its place in the Class Skills tab.",
        "respace: all branches of the circle are spread out evenly again, the Stormcaller root sits on the same",
        "  circle as the others (all branches move a little further out if needed). Only positions change.",
        "gap: the other branches stay where they are, the Stormcaller branch starts further out between two of them.",
        "respace falls back to gap if the circle is not regular. The place and the spacing are data:",
        "data/stormcaller/stormcaller_skill_tree/class_branch.json");
    /**
     * Applies only to the own Stormcaller tab. In the Class Skills tab, Skill Tree already allows
     * a single class.
     */
    public static final ConfigKey.Bool SKILL_TREE_CLASS_LOCK = new ConfigKey.Bool(SERVER, SKILL_TREE_SECTION, "class_lock", true,
        "Own Stormcaller tab only: a player with a class (root) in the Class Skills tab of Skill Tree cannot take",
        "the Stormcaller root, and the other way round. Players who already have both keep them.",
        "In the Class Skills tab itself only one class can be taken anyway.");

    // ─── ball lightning ───
    public static final String BALL_LIGHTNING_SECTION = "ball_lightning";
    /**
     * Bounded to 1–10, so at least one staff ball is always allowed. At the limit, the next cast
     * ends the oldest staff ball rather than being refused.
     */
    public static final ConfigKey.Int BALL_MAX_STAFF_BALLS = new ConfigKey.Int(SERVER, BALL_LIGHTNING_SECTION, "max_staff_balls",
        3, 1, 10, "Most balls of the Stormbringer Staff (spell stormcaller:ball_lightning_staff) one player can have at",
        "once. Each staff ball lives its full time; when the limit is reached, casting again ends the oldest",
        "staff ball. The ball of the Caged Ball Lightning relic counts on its own (always one at most).");

    // ─── stored charge ───
    public static final String STORED_CHARGE_SECTION = "stored_charge";
    /**
     * Lower bound 1, so a full staff always needs at least one charge.
     */
    public static final ConfigKey.Int STORED_CHARGE_MAX = new ConfigKey.Int(SERVER, STORED_CHARGE_SECTION, "max_charges",
        5, 1, 50, "Charges for a full staff (stages of the effect 'Stored Charge').");
    /**
     * Added on top of the ricochets of the spell and its modifiers. 0 leaves the discharging bolt
     * with only its normal ricochets.
     */
    public static final ConfigKey.Int STORED_CHARGE_EXTRA_RICOCHETS = new ConfigKey.Int(SERVER, STORED_CHARGE_SECTION, "extra_ricochets",
        2, 0, 20, "Extra ricochets of the discharging Lightning Bolt (added to the ricochets of the spell and its modifiers).");
    /**
     * Lower bound 1 rather than 0, so charges can never decay at the moment they are gained.
     */
    public static final ConfigKey.Num STORED_CHARGE_DECAY_SECONDS = new ConfigKey.Num(SERVER, STORED_CHARGE_SECTION, "decay_seconds",
        15, 1, 600, "The whole charge is lost this many seconds after the last hit that charged it (also a full one).");
    /**
     * Bounded to 0–1 as a probability. Per the doc it replaces the spell's base chance for
     * discharge hits rather than adding to it.
     */
    public static final ConfigKey.Num STORED_CHARGE_SHOCK_CHANCE = new ConfigKey.Num(SERVER, STORED_CHARGE_SECTION, "discharge_shock_chance",
        1, 0, 1, "Base shock chance of every hit of the discharging Lightning Bolt (1.0 = always shocks; bosses are",
        "slowed instead of stunned, as with every shock). Replaces the base chance of the spell for those hits.");
    /**
     * Defaults to false, so a discharge cannot refill the staff by itself. The doc notes that with
     * true, hitting five or more enemies refills it at once.
     */
    public static final ConfigKey.Bool STORED_CHARGE_DISCHARGE_HITS_CHARGE = new ConfigKey.Bool(SERVER, STORED_CHARGE_SECTION, "discharge_hits_charge",
        false, "true: the hits of the discharging Lightning Bolt charge the staff again (in groups of 5 or more enemies it",
        "is full again right away). false: they give no charge, the staff fills only through later hits.");

    /**
     * SPEC takes the file name, key type, header lines, sections, keys and old-name map. The
     * boolean of each section marks it restart-only, and only wizards_tier_one is true. The key
     * list holds each of the 26 keys declared above once; a new key has to be added here as well
     * to be part of SPEC. Old names in the map are written as section plus "." plus the old key.
     */
    public static final ConfigSpec SPEC = new ConfigSpec(
        "server",
        SERVER,
        List.of(
            "Server config of Stormcaller. On a server, the file of the server counts; it is sent to every player.",
            "Changes take effect on /reload, the section wizards_tier_one on the next server start.",
            "Every section explains its values in its _comment, with default and range. Stormcaller writes the _comment entries anew on every load.",
            "A value out of range is set to the nearest allowed value. An unknown choice or a value of the wrong type gets the default. Unknown keys are removed. Each of these is a warning in the log, and the file as it was is kept as server.json.bak.",
            "If this file is not valid JSON, Stormcaller does not change it, uses the defaults and reports it in the log and to operators in the chat."
        ),
        List.of(
            new ConfigSpec.Section(WIZARDS_TIER_ONE_SECTION, true,
                "Lightning values for the tier 1 equipment of Wizards (Wizard Robe and Wizard Staff).",
                "They use the same modifier IDs as Spell Engine, so an entry for spell_power:lightning in",
                "config/wizards/equipment_v2.json always wins and nothing is counted twice.",
                "Changes need a server restart (players keep the old values until then)."),
            new ConfigSpec.Section(SHOCK_SECTION, false,
                "Shock: a hit with spell_power:lightning damage may shock the target. One roll per hit.",
                "Stormcaller spells: base chance of the spell (shock impact in the spell JSON, e.g. stormcaller:shock/15)",
                "plus the shock chance (stormcaller:shock_chance) of the caster, at most 100%.",
                "Lightning damage of other mods: only the shock chance. For summons the shock chance of the owner counts.",
                "Every shock gives one stage of stormcaller:shocked (more lightning damage taken) to every target.",
                "On top, normal targets are stunned (spell_engine:stun), targets in #stormcaller:shock_resistant (bosses)",
                "are slowed briefly instead. Targets in #stormcaller:shock_immune get nothing."),
            new ConfigSpec.Section(RICOCHET_SECTION, false,
                "Ricochet fix: Spell Engine moves a projectile a full step right after it ricochets, without a hit",
                "check, so fast projectiles fly through the next target. The fix keeps the projectile in place for",
                "that one tick. It also looks for the next target around the target that was hit, not around the",
                "projectile (which is still up to one step in front of it), so the full ricochet range counts in",
                "every direction, and its hit check skips the targets it has already hit (otherwise one of them",
                "can hide the next target). It always applies to the spells in #stormcaller:fx/ricochet_fix."),
            new ConfigSpec.Section(TRADES_SECTION, false, "Villager trades."),
            new ConfigSpec.Section(SKILL_TREE_SECTION, false,
                "Stormcaller skills (only with Skill Tree (RPG Series) installed)."),
            new ConfigSpec.Section(BALL_LIGHTNING_SECTION, false,
                "Ball Lightning. Chance, cooldown, damage and shock chance are in the spell files (data pack),",
                "movement, lifetime, pulse, range and target count in config/stormcaller/trinkets.json."),
            new ConfigSpec.Section(STORED_CHARGE_SECTION, false,
                "Stored Charge, the passive of the Amber Lightning Staff (main hand). Every hit of an active",
                "lightning spell with damage gives one charge (at most one per tick; the trigger is in the spell",
                "file stormcaller:stored_charge). At full charge the next Lightning Bolt cast with the staff",
                "discharges: it ricochets to more targets and its hits shock. Then the charge is empty.")
        ),
        List.of(
            WIZARDS_TIER_ONE_ENABLED,
            WIZARD_ROBE_LIGHTNING,
            WIZARD_STAFF_LIGHTNING,
            SHOCK_STUN_SECONDS,
            NOVA_STUN_SECONDS,
            SHOCK_STUN_PAUSE_SECONDS,
            SHOCK_STUN_PLAYERS,
            SHOCKED_DAMAGE_PER_STAGE,
            SHOCKED_MAX_STAGES,
            SHOCKED_SECONDS,
            SLOW_ENABLED,
            SLOW_AMOUNT,
            SLOW_SECONDS,
            SLOW_COOLDOWN_SECONDS,
            RICOCHET_FIX_ALL_SPELLS,
            TRADES_WIZARD_MERCHANT,
            SKILL_TREE_MODE,
            SKILL_TREE_WEAPON_SKILLS,
            SKILL_TREE_CLASS_TREE_LAYOUT,
            SKILL_TREE_CLASS_LOCK,
            BALL_MAX_STAFF_BALLS,
            STORED_CHARGE_MAX,
            STORED_CHARGE_EXTRA_RICOCHETS,
            STORED_CHARGE_DECAY_SECONDS,
            STORED_CHARGE_SHOCK_CHANCE,
            STORED_CHARGE_DISCHARGE_HITS_CHARGE
        ),
        Map.of(
            RICOCHET_SECTION + "." + RICOCHET_FIX_ALL_SPELLS_OLD_KEY, RICOCHET_FIX_ALL_SPELLS
        )
    );

    /**
     * Only static members, so the class is never instantiated.
     */
    private StormcallerConfig() {}

    /** The value in effect of this server config entry. */
    public static boolean get(ConfigKey.Bool key) { return Services.CONFIG.get(key); }

    /** The value in effect of this server config entry. */
    public static int get(ConfigKey.Int key) { return Services.CONFIG.get(key); }

    /** The value in effect of this server config entry. */
    public static double get(ConfigKey.Num key) { return Services.CONFIG.get(key); }

    /** The value in effect of this server config entry. */
    public static String get(ConfigKey.Str key) { return Services.CONFIG.get(key); }
}
