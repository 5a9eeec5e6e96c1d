/*
 * Registers tooltip suppliers in TranslationUtil.resolvers under "stormcaller_" keys: one for the
 * root node, one for boost nodes, and one per spell node. The root supplier combines the boost
 * attribute lines with notes read from ClassLockClient. Each supplier is a lambda, so the player,
 * the attribute registry and the class lock state are read each time it runs, not at init. Only
 * the combat_roll check is fixed once, inside init.
 */
package com.selberio.stormcaller.compat.skilltree.client;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.platform.Services;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_6880;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.skill_tree_rpgs.utils.TranslationUtil;
import net.spell_engine.mixin.client.ItemStackTooltipAccessor;

/**
 * Loader-agnostic client wiring for the Skill Tree integration: custom node
 * tooltip keys and the attribute lines.
 */
public final class SkillTreeClient {

    /** Value one stormcaller boost node grants (1% per point). */
    private static final double BOOST_VALUE = 0.01;

    /** The lightning spell power attribute the boost nodes raise. */
    private static final class_2960 LIGHTNING_POWER =
            class_2960.method_60655("spell_power", "lightning");

    /** Every stormcaller spell node that gets a spell details tooltip. */
    private static final List<String> SPELL_NODES = List.of(
            "forked_spark", "galvanic_rush", "improved_chain_lightning", "long_arc", "conductive_chain",
            "improved_lightning_nova", "thunderclap", "quick_discharge", "static_trap",
            "charged_roll", "improved_static_shield", "lasting_charge", "arc_retort",
            "improved_lightning_strike", "double_strike", "charged_ground", "eye_of_the_storm", "storm_ward",
            "improved_thunderstorm", "static_rain", "rolling_thunder", "improved_storm_elemental", "twin_storms",
            "chain_conductor", "weapon_lightning_root", "weapon_lightning_jump", "weapon_lightning_burst");

    /** Nodes that depend on the combat_roll mod. */
    private static final Set<String> ROLL_NODES = Set.of("static_trap", "charged_roll");
    /**
     * Mod id passed to the platform's isModLoaded check in init.
     */
    private static final String COMBAT_ROLL = "combat_roll";

    private SkillTreeClient() {}

    public static void init() {
        // Keys come out as, for example, "stormcaller_root", "stormcaller_boost" and
        // "stormcaller_forked_spark".
        String prefix = "stormcaller_";
        TranslationUtil.resolvers.put(prefix + "root", () -> root());
        TranslationUtil.resolvers.put(prefix + "boost", () -> attributeLines());
        // Checked once, so whether a node shows the combat_roll note is decided for the whole
        // session.
        boolean combatRoll = Services.PLATFORM.isModLoaded(COMBAT_ROLL);
        for (String spell : SPELL_NODES) {
            // Resolved once per node and captured by that node's lambda.
            class_2960 spellId = Stormcaller.id(spell);
            // Roll-dependent nodes note the missing combat_roll mod in their details.
            if (ROLL_NODES.contains(spell) && !combatRoll) {
                TranslationUtil.resolvers.put(prefix + spell, () -> {
                    // Copies the details into a new list, so adding the note never changes the
                    // list that resolveSpellDetails returned.
                    List<class_2561> lines = new ArrayList<>(TranslationUtil.resolveSpellDetails(spellId));
                    lines.add(class_2561.method_43471("skill.stormcaller.requires_combat_roll")
                            .method_27692(class_124.field_1061));
                    return lines;
                });
            } else {
                // Used for every spell node outside ROLL_NODES, and for both roll nodes when
                // combat_roll is loaded.
                TranslationUtil.resolvers.put(prefix + spell, () -> TranslationUtil.resolveSpellDetails(spellId));
            }
        }
    }

    /** Root node tooltip: the attribute lines plus the class lock notes. */
    private static List<class_2561> root() {
        // The copy is required: attributeLines returns the immutable List.of() when there is no
        // player or attribute, and adding to that list would throw.
        List<class_2561> lines = new ArrayList<>(attributeLines());
        // The info note also shows when only the class tree is active. With enabled false and
        // classTree true, the info line appears but the blocked line cannot, because
        // stormcallerBlocked needs enabled.
        if (ClassLockClient.enabled() || ClassLockClient.classTree()) {
            lines.add(class_2561.method_43471("skill.stormcaller.class_lock.info")
                    .method_27692(class_124.field_1080));
        }
        if (ClassLockClient.stormcallerBlocked()) {
            lines.add(class_2561.method_43471("skill.stormcaller.class_lock.blocked")
                    .method_27692(class_124.field_1061));
        }
        return lines;
    }

    /** The lightning power one boost node adds, formatted like an item attribute line. */
    private static List<class_2561> attributeLines() {
        // Null when the client is not in a world, and in that case no lines are produced.
        class_746 player = class_310.method_1551().field_1724;
        // Null when the lightning spell power attribute is not registered.
        class_6880<class_1320> attribute =
                class_7923.field_41190.method_55841(LIGHTNING_POWER)
                        .orElse(null);
        if (player != null && attribute != null) {
            List<class_2561> lines = new ArrayList<>();
            // A modifier worth BOOST_VALUE (0.01), built only so the accessor can format it as a
            // tooltip line. It is not applied to the player here.
            class_1322 modifier =
                    new class_1322(
                            Stormcaller.id("skill_boost"), BOOST_VALUE,
                            class_1322.class_1323.field_6330);
            ((ItemStackTooltipAccessor) class_1799.field_8037)
                    .spellEngine_appendAttributeModifierTooltip(lines::add, player, attribute, modifier);
            // Holds whatever lines the accessor pushed through lines::add, possibly none.
            return lines;
        }
        // Callers that need to append lines must copy this list first, as root does.
        return List.of();
    }
}
