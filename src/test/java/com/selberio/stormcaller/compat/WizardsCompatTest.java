/*
 * Each test asserts that a named PASS line appears in the output of one child JVM, started with
 * extra mod ids and its own game folder, which runs main. main writes config files, starts games
 * and runs each scenario through check. check prints PASS only when the scenario throws nothing
 * and prints the stack trace otherwise, so a failed assertion's message shows the trace. The child
 * runs once, and all four tests share its output.
 */
package com.selberio.stormcaller.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.stormcaller.TestGame;
import com.selberio.stormcaller.item.StormcallerItems;
import com.selberio.stormcaller.platform.FabricEventsHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.object.builder.v1.trade.TradeOfferHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1304;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1914;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3852;
import net.minecraft.class_5134;
import net.minecraft.class_5819;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9274;
import net.minecraft.class_9285;
import net.minecraft.class_9334;
import net.spell_engine.api.spell.SpellDataComponents;
import net.spell_power.api.SpellSchools;

import org.junit.jupiter.api.Test;

/** With Wizards and Better End reported loaded, which is fixed per JVM: the cases run once in their own JVM ({@link #main}). */
class WizardsCompatTest {
    /**
     * Holds the child JVM's output, null until the first call to run.
     */
    private static String run;

    /**
     * The method is synchronized along with the null check, so tests running at once start only
     * one child JVM.
     */
    private static synchronized String run() throws Exception {
        if (run == null) {
            // The child uses a sibling of this JVM's game folder, so its configs and worlds stay
            // apart from this one's, and it gets the extra mod ids as a property.
            run = TestGame.runSeparately(WizardsCompatTest.class.getName(),
                    FabricLoader.getInstance().getGameDir().resolveSibling("test-run-wizards"), "stormcaller.extraMods=wizards,betterend");
        }
        return run;
    }

    @Test
    void amberStaffAndAnEditedEquipmentValueAtStart() throws Exception {
        assertTrue(run().contains("PASS start"), run());
    }

    @Test
    void wizardRobesAndStaffGetLightningOnceAndNothingWhenDisabled() throws Exception {
        assertTrue(run().contains("PASS wizards"), run());
        assertTrue(run().contains("PASS disabled"), run());
    }

    @Test
    void insertPutsLightningAfterFrostElseAfterTheLastSchoolElseAtTheEnd() throws Exception {
        assertTrue(run().contains("PASS insert"), run());
    }

    @Test
    void merchantOffersAreDecidedWhenRolled() throws Exception {
        assertTrue(run().contains("PASS trades"), run());
    }

    public static void main(String[] args) throws Exception {
        // Runs inside the child JVM, against its own config folder.
        Path dir = FabricLoader.getInstance().getConfigDir().resolve("stormcaller");
        Files.createDirectories(dir);
        // Overrides the lightning_robe head with armor 1 and a lightning attribute of 0.5
        // multiplied on base, which the first start reads.
        Files.writeString(dir.resolve("equipment.json"), "{\"armor_sets\": {\"lightning_robe\": {\"head\": {\"armor\": 1, "
                + "\"attributes\": [{\"attribute\": \"spell_power:lightning\", \"value\": 0.5, \"operation\": \"ADD_MULTIPLIED_BASE\"}]}}}}");
        // Removes any server.json left from an earlier run before the first game starts.
        Files.deleteIfExists(dir.resolve("server.json"));
        try (TestGame game = TestGame.start()) {
            check("start", () -> {
                // The amber staff's spell container must list exactly these two spells, in this
                // order.
                assertEquals(List.of("stormcaller:lightning_bolt", "stormcaller:stored_charge"), new class_1799(
                        StormcallerItems.staffAmberLightning.item()).get(SpellDataComponents.SPELL_CONTAINER).spell_ids());
                // The edited lightning value 0.5 must come before armor in the head's attributes.
                assertEquals(List.of("lightning:0.5", "armor"), names(new class_1799(StormcallerItems.lightningRobe.head), class_1304.HEAD));
                // Equipping the head must leave the wizard robe equip sound as the overworld's
                // last sound.
                game.player.method_5673(class_1304.HEAD, new class_1799(StormcallerItems.lightningRobe.head));
                assertEquals(class_7923.field_41172.method_10223(class_2960.method_60654("wizards:wizard_robes_equip")),
                        game.server.getOverworld().sounds.getLast().sound());
            });
            check("wizards", () -> {
                // Every wizard robe piece must get lightning 0.2 right after frost, with the other
                // schools kept in order.
                for (String piece : List.of("head", "chest", "legs", "feet")) {
                    class_1799 robe = new class_1799(item("wizards:wizard_robe_" + piece));
                    class_1304 slot = class_1304.valueOf(piece.toUpperCase());
                    assertEquals(List.of("armor", "fire", "frost", "lightning:0.2", "arcane"), names(robe, slot));
                    game.player.method_5673(slot, robe);
                }
                // Four equipped pieces give four lightning modifiers, one per piece.
                assertEquals(4, game.player.method_5996(SpellSchools.LIGHTNING.attribute).getModifiers().size());
                class_1799 staff = new class_1799(item("wizards:staff_wizard"));
                assertEquals(List.of("attack_damage", "fire", "frost", "lightning:5.0", "arcane"), names(staff, class_1304.MAINHAND));
                // Runs the hook again on the default component from method_7844 and stores the
                // result on the stack; unchanged names mean lightning is not added a second time.
                staff.set(class_9334.ATTRIBUTE_MODIFIERS, FabricEventsHelper.itemAttributes(staff, staff.method_7909().method_7844()));
                assertEquals(List.of("attack_damage", "fire", "frost", "lightning:5.0", "arcane"), names(staff, class_1304.MAINHAND));
            });
            check("insert", () -> {
                class_1799 hood = new class_1799(item("wizards:wizard_robe_head"));
                // Frost is given for FEET only, so lightning lands after arcane, the last school
                // before it, and the FEET frost entry stays last.
                assertEquals(List.of("armor", "fire", "arcane", "lightning", "frost"),
                        inserted(hood, entry(class_5134.ARMOR, class_9274.HEAD), entry(school("fire"), class_9274.HEAD),
                                entry(school("arcane"), class_9274.HEAD), entry(school("frost"), class_9274.FEET)));
                // With no school present, lightning goes to the end.
                assertEquals(List.of("armor", "attack_damage", "lightning"),
                        inserted(hood, entry(class_5134.ARMOR, class_9274.HEAD), entry(class_5134.ATTACK_DAMAGE, class_9274.HEAD)));
                // When lightning is already present, the same two entries come back unchanged.
                assertEquals(List.of("frost", "lightning"),
                        inserted(hood, entry(school("frost"), class_9274.FEET), entry(SpellSchools.LIGHTNING.attribute, class_9274.FEET)));
            });
            check("trades", () -> {
                // Offers are rolled per level: nothing at level 1, the lightning wand at 2 and the
                // lightning staff at 5.
                class_3852 merchant = class_7923.field_41195.method_10223(class_2960.method_60654("wizards:wizard_merchant"));
                assertEquals(List.of(), offers(game, merchant, 1));
                assertEquals(List.of(StormcallerItems.wandLightning.item()), offers(game, merchant, 2));
                assertEquals(List.of(StormcallerItems.staffLightning.item()), offers(game, merchant, 5));
                // Registering runes:lightning_stone after start makes level 1 offer it, which
                // shows offers are decided at roll time.
                class_1792 rune = class_2378.method_10230(class_7923.field_41178, class_2960.method_60654("runes:lightning_stone"),
                        new class_1792(new class_1792.class_1793()));
                assertEquals(List.of(rune), offers(game, merchant, 1));
                // Turning wizard_merchant off in server.json and reloading data packs must leave
                // every level with no offers.
                write(dir, "{\"trades\": {\"wizard_merchant\": false}}");
                game.server.reloadDataPacks();
                for (int level : new int[] {1, 2, 5}) {
                    assertEquals(List.of(), offers(game, merchant, level));
                }
            });
        }
        // This is written before the second start, so that game runs with wizards_tier_one
        // disabled and the robe legs and staff get no lightning.
        write(dir, "{\"wizards_tier_one\": {\"enabled\": false}}");
        try (TestGame game = TestGame.start()) {
            check("disabled", () -> {
                assertEquals(List.of("armor", "fire", "frost", "arcane"), names(new class_1799(item("wizards:wizard_robe_legs")), class_1304.LEGS));
                assertEquals(List.of("attack_damage", "fire", "frost", "arcane"), names(new class_1799(item("wizards:staff_wizard")), class_1304.MAINHAND));
            });
        }
    }

    /**
     * Overwrites the whole of server.json. IO errors are rethrown unchecked so the method can also
     * run inside Runnable scenarios.
     */
    private static void write(Path dir, String json) {
        try {
            Files.writeString(dir.resolve("server.json"), json);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * Catches everything, assertion errors included, so one failing scenario does not stop the
     * next; a failure shows only as a missing PASS line plus a trace.
     */
    private static void check(String name, Runnable scenario) {
        try {
            scenario.run();
            System.out.println("PASS " + name);
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
    }

    private static class_1792 item(String id) {
        return class_7923.field_41178.method_10223(class_2960.method_60654(id));
    }

    /**
     * Returns the attribute of the spell_power school with that name; for example, frost gives
     * spell_power:frost.
     */
    private static class_6880<class_1320> school(String name) {
        return SpellSchools.getSchool("spell_power:" + name).attribute;
    }

    /**
     * Builds an entry with a fixed modifier id, amount 1 and operation field_6328; only the
     * attribute and slot vary.
     */
    private static class_9285.class_9287 entry(class_6880<class_1320> attribute, class_9274 slot) {
        return new class_9285.class_9287(attribute, new class_1322(class_2960.method_60656("armor.helmet"), 1, class_1322.class_1323.field_6328), slot);
    }

    /** The attribute paths of what the stack gives in the slot, lightning with its amount. */
    private static List<String> names(class_1799 stack, class_1304 slot) {
        List<String> names = new ArrayList<>();
        stack.method_57354(slot, (attribute, modifier) -> {
            String path = attribute.method_40230().orElseThrow().method_29177().method_12832().replace("generic.", "");
            // generic. is cut from each path, and lightning keeps its amount as a float; for
            // example, 5.0 gives lightning:5.0.
            names.add(path.equals("lightning") ? path + ":" + (float) modifier.value() : path);
        });
        return names;
    }

    /** The attribute paths after the hooks ran on this component of the stack. */
    private static List<String> inserted(class_1799 stack, class_9285.class_9287... entries) {
        // Wraps the entries in a new component built with true, runs the hook on it and lists the
        // resulting paths in order.
        return FabricEventsHelper.itemAttributes(stack, new class_9285(List.of(entries), true)).comp_2393().stream()
                .map(e -> e.comp_2395().method_40230().orElseThrow().method_29177().method_12832().replace("generic.", "")).toList();
    }

    private static List<class_1792> offers(TestGame game, class_3852 profession, int level) {
        // Uses a fresh random for each call and returns each offer's sell item in roll order.
        return TradeOfferHelper.rollOffers(profession, level, game.player, class_5819.method_43047()).stream()
                .map(class_1914::getSellItem).map(class_1799::method_7909).toList();
    }
}
