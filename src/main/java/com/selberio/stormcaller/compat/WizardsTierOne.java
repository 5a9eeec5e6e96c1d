/*
 * Gives the Wizards mod's robe pieces and staff extra lightning spell power, with each amount read
 * from the config. `modify` is called for each stack with an attribute editor. On its first call,
 * `resolve` looks up the robe items, the staff and the lightning attribute in the registries and
 * caches them in static fields. `insert` then places the new modifier next to the spell-school
 * modifiers already on the same slot. It skips the insertion when a lightning modifier with the
 * same id is already present.
 */
package com.selberio.stormcaller.compat;

import com.selberio.stormcaller.config.StormcallerConfig;
import com.selberio.stormcaller.platform.services.IEventsHelper;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1738;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9274;
import net.minecraft.class_9285;
import net.spell_power.api.SpellSchools;

/**
 * Integration for the Wizards mod: adds configurable lightning spell power to the
 * wizard robe pieces and the wizard staff.
 */
public final class WizardsTierOne {

    /**
     * Namespace shared by the staff id and the robe ids that `resolve` builds.
     */
    private static final String WIZARDS = "wizards";
    private static final class_2960 STAFF_ID =
            class_2960.method_60655(WIZARDS, "staff_wizard");

    /**
     * The staff modifier always uses this id, so the duplicate check in `insert` finds it again on
     * a repeated call.
     */
    private static final class_2960 EQUIPMENT_BONUS_ID =
            class_2960.method_60656("equipment_bonus");
    private static final class_2960 FROST_ID =
            class_2960.method_60655("spell_power", "frost");
    /**
     * Attribute paths under the spell_power namespace that count as a school anchor in `insert`.
     */
    private static final Set<String> SCHOOLS = Set.of("arcane", "fire", "frost", "healing", "lightning", "soul");

    /**
     * Null until `resolve` has run, so it doubles as the resolved flag; it is assigned after
     * `staff` and `lightning`, so a reader that sees it non-null also sees those two set.
     */
    private static volatile Map<class_1792, class_1738.class_8051> robePieces;
    private static volatile class_1792 staff;
    /**
     * Stays null when the lightning attribute is not registered, and `modify` then adds nothing.
     */
    private static volatile class_6880<class_1320> lightning;

    private WizardsTierOne() {}

    /** Adds the configured lightning amount to robe pieces (multiplied base) and the staff (flat). */
    public static void modify(class_1799 stack, IEventsHelper.ItemAttributeEditor event) {
        // Read on every call, so changing the toggle takes effect without resolving again.
        if (!StormcallerConfig.get(StormcallerConfig.WIZARDS_TIER_ONE_ENABLED)) return;
        resolve();
        if (lightning == null) return;
        class_1792 item = stack.method_7909();
        // Identity lookup; the registered item instance itself is the key.
        class_1738.class_8051 type = robePieces.get(item);
        if (type != null) {
            double base = StormcallerConfig.get(StormcallerConfig.WIZARD_ROBE_LIGHTNING);
            // A configured 0 adds nothing. The id is armor.<type name>, so each robe piece gets
            // its own modifier.
            if (base != 0d) insert(event,
                    new class_1322(class_2960.method_60656("armor." + type.method_48400()),
                            base, class_1322.class_1323.field_6330),
                    class_9274.method_59524(type.method_48399()));
        } else if (item == staff && staff != null) {
            // The staff modifier goes into a single fixed slot group; a configured 0 adds nothing.
            double base = StormcallerConfig.get(StormcallerConfig.WIZARD_STAFF_LIGHTNING);
            if (base != 0d) insert(event,
                    new class_1322(EQUIPMENT_BONUS_ID, base, class_1322.class_1323.field_6328),
                    class_9274.field_49217);
        }
    }

    /** Right after the frost entry of the same slot, else after the last spell_power
     *  school entry of that slot, else at the end. */
    private static void insert(IEventsHelper.ItemAttributeEditor event, class_1322 modifier, class_9274 slot) {
        // Copied so that an entry can be inserted mid-list before the editor is refilled.
        List<class_9285.class_9287> entries = new ArrayList<>(event.modifiers());
        int frost = -1, school = -1;
        for (int i = 0; i < entries.size(); i++) {
            class_9285.class_9287 entry = entries.get(i);
            // The duplicate check runs before the slot filter, so a lightning entry with the same
            // modifier id in any slot stops the insertion.
            if (entry.comp_2395().method_40225(lightning.method_40230().orElseThrow())
                    && entry.comp_2396().comp_2447().equals(modifier.comp_2447()))
                return; // already there
            if (entry.comp_2397() != slot) continue;
            // Entries whose attribute holder has no registry key cannot be matched and are
            // skipped.
            class_2960 attribute = entry.comp_2395().method_40230().map(k -> k.method_29177()).orElse(null);
            if (attribute == null) continue;
            // Later matches overwrite earlier ones, so the last frost and the last school index in
            // the slot win.
            if (attribute.equals(FROST_ID)) frost = i;
            if (attribute.method_12836().equals("spell_power") && SCHOOLS.contains(attribute.method_12832()))
                school = i;
        }
        // Example: slot entries [armor, fire, frost, speed] give frost=2 and school=2, so at=3 and
        // the new entry lands before speed; with no school entry at all, at is the list size.
        int at = frost >= 0 ? frost + 1 : school >= 0 ? school + 1 : entries.size();
        // Inserting at the end needs no rebuild, so a plain append is enough.
        if (at >= entries.size()) {
            event.addModifier(lightning, modifier, slot);
            return;
        }
        entries.add(at, new class_9285.class_9287(lightning, modifier, slot));
        // The editor is cleared and refilled in list order so the new entry ends up at position
        // `at`.
        event.clearModifiers();
        for (class_9285.class_9287 e : entries)
            event.addModifier(e.comp_2395(), e.comp_2396(), e.comp_2397());
    }

    private static void resolve() {
        // Resolves only once; later calls reuse the cached lookups.
        if (robePieces != null) return;
        Map<class_1792, class_1738.class_8051> pieces = new IdentityHashMap<>();
        // Missing robe ids are skipped, and so are items that are not of the armor type; only the
        // rest get an entry with their own armor type.
        for (String slot : new String[]{"head", "chest", "legs", "feet"}) {
            Optional<class_1792> item = class_7923.field_41178.method_17966(
                    class_2960.method_60655(WIZARDS, "wizard_robe_" + slot));
            item.ifPresent(i -> {
                if (i instanceof class_1738 robe) pieces.put(i, robe.method_48398());
            });
        }
        staff = class_7923.field_41178.method_17966(STAFF_ID).orElse(null);
        lightning = class_7923.field_41190.method_55841(SpellSchools.LIGHTNING.id).orElse(null);
        // Assigned last, so an exception in the lookups above leaves the flag null and the next
        // call tries again.
        robePieces = pieces;
    }

}
