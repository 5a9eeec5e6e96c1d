/*
 * Checks the mod's items as they are registered. The creative tab must list every item and robe
 * piece with the plain lightning staff as its icon. The weapons must carry their spell ids in the
 * spell container, and the Stormbringer must have its rarity and a single lightning modifier. Robe
 * pieces must add their spell power and shock chance modifiers when worn and drop them when taken
 * off. Set pieces must carry their equipment set, and the config file must be written. The two
 * crystals must end their tooltips with an "Applies to:" line.
 */
package com.selberio.stormcaller.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selberio.stormcaller.TestGame;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1304;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_3417;
import net.minecraft.class_7923;
import net.minecraft.class_9274;
import net.spell_engine.PlatformEvents;
import net.spell_engine.api.spell.SpellDataComponents;
import net.spell_power.api.SpellSchools;

import org.junit.jupiter.api.Test;

class StormcallerItemsTest {
    /**
     * Reads the spell ids from a fresh stack's spell container component.
     */
    static List<String> spells(class_1792 item) {
        return new class_1799(item).get(SpellDataComponents.SPELL_CONTAINER).spell_ids();
    }

    @Test
    void tabListsTheItemsAndWeaponsCarryTheirSpells() {
        TestGame.boot();
        class_1761 tab = class_7923.field_44687.method_10223(StormcallerItems.TAB_ID);
        List<String> ids = new ArrayList<>();
        // Entries pass through PlatformEvents.modifyEntries, so items added through the platform
        // event are counted too; only the id paths are kept, without namespace.
        tab.collectEntries(e -> PlatformEvents.modifyEntries(StormcallerItems.TAB_KEY, e))
                .forEach(s -> ids.add(class_7923.field_41178.method_10221(s.method_7909()).method_12832()));
        // Ten single items; the loop below adds four slots for each of four robe sets, giving 26
        // ids in all.
        List<String> expected = new ArrayList<>(List.of("wand_lightning", "wand_netherite_lightning", "staff_lightning",
                "staff_netherite_lightning", "staff_stormbringer", "stormbringer_upgrade_smithing_template",
                "stormbringers_lost_crystal", "stormbringers_forgotten_crystal", "stormheart_ring", "storm_orb"));
        for (String set : List.of("lightning_robe", "netherite_lightning_robe", "fulgurite_robe", "stormweave_robe")) {
            List.of("head", "chest", "legs", "feet").forEach(p -> expected.add(set + "_" + p));
        }
        // containsAll allows extra entries and any order; the message prints the full list on
        // failure.
        assertTrue(ids.containsAll(expected), ids.toString());
        assertEquals(StormcallerItems.staffLightning.item(), tab.getIcon().method_7909());

        assertEquals(List.of("stormcaller:spark"), spells(StormcallerItems.wandNetheriteLightning.item()));
        assertEquals(List.of("stormcaller:lightning_bolt"), spells(StormcallerItems.staffLightning.item()));
        class_1792 stormbringer = StormcallerItems.staffStormbringer.item();
        assertEquals(List.of("stormcaller:lightning_bolt", "stormcaller:ball_lightning_staff", "stormcaller:skyfall"),
                spells(stormbringer));
        assertEquals(class_1814.field_8903, stormbringer.getRarity());
        List<Double> lightning = new ArrayList<>();
        // Walks the stack's modifiers for slot class_9274.field_49217 and keeps only those on the
        // lightning power attribute, compared by identity.
        new class_1799(stormbringer).method_60617(class_9274.field_49217, (a, m) -> {
            if (a == SpellSchools.LIGHTNING.attribute) lightning.add(m.value());
        });
        // Exactly one lightning modifier, with value 10.
        assertEquals(List.of(10.0), lightning);
        // Neither Better End nor the tweak: no Amber staff.
        assertNull(StormcallerItems.staffAmberLightning);
        // The id is missing from the registry too, not just from the field.
        assertNull(class_7923.field_41178.method_17966(com.selberio.stormcaller.Stormcaller.id("staff_amber_lightning")).orElse(null));
    }

    @Test
    void robesGiveTheirTierAsMultipliedBaseAndSetsAreCarried() throws Exception {
        try (TestGame game = TestGame.start()) {
            class_1324 power = game.player.method_5996(SpellSchools.LIGHTNING.attribute);
            class_1324 shock = game.player.method_5996(com.selberio.stormcaller.attribute.StormcallerAttributes.SHOCK_CHANCE);
            // Equips a lightning robe chest and a fulgurite robe feet; each equip plays its sound
            // once.
            game.player.method_5673(class_1304.CHEST, new class_1799(StormcallerItems.lightningRobe.chest));
            game.player.method_5673(class_1304.FEET, new class_1799(StormcallerItems.fulguriteRobe.feet));
            assertEquals(List.of(class_3417.field_14581.comp_349(), class_3417.field_14581.comp_349()),
                    game.server.getOverworld().sounds.stream().map(s -> s.sound()).toList());
            // Modifiers follow equip order: 0.25 from the chest, then 0.35 from the feet; shock
            // chance follows the same order with 0.02 and 0.04.
            assertEquals(List.of(0.25F, 0.35F), power.getModifiers().stream().map(m -> (float) m.value()).toList());
            assertEquals(List.of(0.02F, 0.04F), shock.getModifiers().stream().map(m -> (float) m.value()).toList());
            assertTrue(power.getModifiers().stream().allMatch(m -> m.operation() == class_1322.class_1323.field_6330));
            // Clearing the chest slot removes its modifier, so only the feet modifier is left.
            game.player.method_5673(class_1304.CHEST, class_1799.field_8037);
            assertEquals(1, power.getModifiers().size());

            assertEquals(StormcallerItems.FULGURITE_SET,
                    new class_1799(StormcallerItems.fulguriteRobe.head).get(SpellDataComponents.EQUIPMENT_SET));
            assertEquals(StormcallerItems.STORMWEAVE_SET,
                    new class_1799(StormcallerItems.stormweaveRobe.legs).get(SpellDataComponents.EQUIPMENT_SET));
            // The plain lightning robe belongs to no set.
            assertNull(new class_1799(StormcallerItems.lightningRobe.legs).get(SpellDataComponents.EQUIPMENT_SET));
            // The equipment config is written under the config directory at start; the netherite
            // robe legs' first attribute there has value 0.3.
            JsonObject file = JsonParser.parseString(Files.readString(FabricLoader.getInstance().getConfigDir()
                    .resolve("stormcaller/equipment.json"))).getAsJsonObject().getAsJsonObject("armor_sets");
            assertEquals(0.3F, file.getAsJsonObject("netherite_lightning_robe").getAsJsonObject("legs")
                    .getAsJsonArray("attributes").get(0).getAsJsonObject().get("value").getAsFloat());
        }
    }

    @Test
    void crystalTooltipsEndWithTheirAppliesToLine() {
        TestGame.boot();
        for (class_1792 crystal : List.of(StormcallerItems.lostCrystal, StormcallerItems.forgottenCrystal)) {
            List<String> lines = crystal.getTooltip(new class_1799(crystal), class_1836.BASIC).stream()
                    .map(class_2561::getString).toList();
            String last = crystal == StormcallerItems.lostCrystal ? " Stormbringer Upgrade Smithing Template" : " Netherite Lightning Staff";
            // The first tooltip line is not checked; the last line starts with a space and names
            // the item each crystal applies to.
            assertEquals(List.of("Used in smithing to forge the Stormbringer", "", "Applies to:", last), lines.subList(1, lines.size()));
        }
    }
}
