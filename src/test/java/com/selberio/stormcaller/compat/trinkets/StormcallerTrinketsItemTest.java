/*
 * Checks the Stormcaller trinket items under Trinkets: attribute modifiers from jewelry while
 * worn, a spell relic staying in its slot while on cooldown, equip sounds, and the loading and
 * repair of trinkets.json. Each game test opens TestGame in try-with-resources, so the game closes
 * even when an assertion fails.
 */
package com.selberio.stormcaller.compat.trinkets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.TestGame;
import com.selberio.stormcaller.trinket.StormcallerTrinkets;

import dev.emi.trinkets.api.TrinketsApi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_7923;
import net.spell_engine.api.spell.SpellDataComponents;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.rpg_series.config.EffectConfig;
import net.spell_power.api.SpellPowerMechanics;
import net.spell_power.api.SpellSchools;

import org.junit.jupiter.api.Test;

class StormcallerTrinketsItemTest {
    /**
     * Builds a stack of the item registered under id.
     */
    static class_1799 stack(class_2960 id) {
        return new class_1799(class_7923.field_41178.method_10223(id));
    }

    static float modifier(class_1324 instance, String id) {
        class_1322 modifier = instance.getModifier(class_2960.method_60654(id));
        // Returns 0 when no modifier with that id exists, so an absent modifier and a zero-valued
        // one look the same.
        return modifier == null ? 0 : (float) modifier.value();
    }

    @Test
    void jewelryGivesItsConfiguredAttributesWhileWorn() {
        try (TestGame game = TestGame.start()) {
            class_3222 p = game.player;
            class_1324 power = p.method_5996(SpellSchools.LIGHTNING.attribute);
            class_1324 haste = p.method_5996(SpellPowerMechanics.HASTE.attribute);
            class_1324 crit = p.method_5996(SpellPowerMechanics.CRITICAL_DAMAGE.attribute);
            assertTrue(TrinketsApi.equip(p, "ring", stack(StormcallerTrinkets.STORMHEART_RING)));
            assertTrue(TrinketsApi.equip(p, "necklace", stack(StormcallerTrinkets.THUNDERSTRIKE_NECKLACE)));
            // Modifier ids follow the pattern "trinkets:<slot>/<item path>/<name>", so each worn
            // item adds its own modifier per attribute.
            assertEquals(0.08F, modifier(power, "trinkets:ring/stormheart_ring/lightning"));
            assertEquals(0.03F, modifier(haste, "trinkets:ring/stormheart_ring/haste"));
            assertEquals(0.08F, modifier(power, "trinkets:necklace/thunderstrike_necklace/lightning"));
            assertEquals(0.1F, modifier(crit, "trinkets:necklace/thunderstrike_necklace/critical_damage"));
            TrinketsApi.unequip(p, "ring");
            // Unequipping the ring removes both of its modifiers: only the necklace's lightning
            // modifier is left, and haste has none.
            assertEquals(List.of("trinkets:necklace/thunderstrike_necklace/lightning"),
                    power.getModifiers().stream().map(m -> m.comp_2447().toString()).toList());
            assertEquals(0, haste.getModifiers().size());

            class_1799 ring = stack(StormcallerTrinkets.THUNDERSTRIKE_RING);
            List<class_2561> lines = ring.method_7909().getTooltip(ring, class_1836.BASIC);
            assertEquals("Struck once, it remembers.", lines.getLast().getString());
        }
    }

    @Test
    void aRelicOnCooldownStaysInItsSlotExceptForCreativePlayers() {
        try (TestGame game = TestGame.start()) {
            class_3222 p = game.player;
            class_1799 lodestone = stack(StormcallerTrinkets.STATIC_LODESTONE);
            assertEquals(List.of("stormcaller:static_lodestone"), lodestone.get(SpellDataComponents.SPELL_CONTAINER).spell_ids());
            assertTrue(TrinketsApi.equip(p, "spell_trinket", lodestone));
            // Off cooldown, unequip hands back the same stack instance.
            assertSame(lodestone, TrinketsApi.unequip(p, "spell_trinket"));
            TrinketsApi.equip(p, "spell_trinket", lodestone);
            // The relic is equipped again before casting its spell, so the cooldown applies to the
            // worn stack.
            SpellExecution.cast(p, StormcallerTrinkets.STATIC_LODESTONE_SPELL, null);
            game.tick(2);
            assertTrue(p.method_6059(StormcallerTrinkets.STATIC_CHARGE.entry));
            class_1324 power = p.method_5996(SpellSchools.LIGHTNING.attribute);
            // m.value() is cast to float before comparing, because the double value of 0.15
            // differs from 0.15F.
            assertTrue(power.getModifiers().stream().anyMatch(m -> (float) m.value() == 0.15F), power.getModifiers().toString());
            // While on cooldown, unequip returns an empty stack and the relic stays worn. In
            // creative mode the next call does release it.
            assertTrue(TrinketsApi.unequip(p, "spell_trinket").method_7960());
            p.setCreative(true);
            assertSame(lodestone, TrinketsApi.unequip(p, "spell_trinket"));
        }
    }

    @Test
    void equipSoundsSkipYoungEntitiesAndSameTickReequips() {
        try (TestGame game = TestGame.start()) {
            class_3222 p = game.player;
            class_1937 world = p.method_37908();
            class_1799 ring = stack(StormcallerTrinkets.STORMHEART_RING);
            // field_6012 is 100 for the first equip, then 101 for the unequip and re-equip in one
            // tick. None of these may play a sound.
            p.field_6012 = 100;
            TrinketsApi.equip(p, "ring", ring);
            p.field_6012 = 101;
            TrinketsApi.unequip(p, "ring");
            TrinketsApi.equip(p, "ring", ring);
            assertEquals(List.of(), sounds(world));
            TrinketsApi.unequip(p, "ring");
            game.tick(1);
            // After a tick, equipping the ring and then the storm orb must give exactly the two
            // sounds, in that order.
            TrinketsApi.equip(p, "ring", ring);
            TrinketsApi.equip(p, "spell_trinket", stack(StormcallerTrinkets.STORM_ORB));
            assertEquals(List.of(class_3417.field_14761.comp_349(), class_3417.field_14883.comp_349()), sounds(world));
        }
    }

    static List<class_3414> sounds(class_1937 world) {
        // Keeps only the two sounds the equip test expects, so any other sound the world records
        // cannot break the list comparison.
        return world.sounds.stream().map(s -> s.sound())
                .filter(s -> s == class_3417.field_14761.comp_349() || s == class_3417.field_14883.comp_349()).toList();
    }

    @Test
    void theConfigKeepsEditsRestoresDeletedEntriesAndRepairsBallLightning() throws Exception {
        TestGame.boot();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("stormcaller/trinkets.json");
        // The original text is kept so the finally block can write it back and reload.
        String original = Files.readString(file);
        try {
            // Only stormheart_ring is given, with an edited 0.5 lightning value. init must keep
            // that edit, restore thunderstrike_ring's three attributes and the default
            // ball_lightning (speed 2.0), and write ball_lightning back to the file.
            Files.writeString(file, "{\"items\": {\"stormcaller:stormheart_ring\": {\"attributes\": [{\"attribute\": "
                    + "\"spell_power:lightning\", \"value\": 0.5, \"operation\": \"ADD_MULTIPLIED_BASE\"}]}}}");
            StormcallerTrinkets.init();
            StormcallerTrinkets.Config config = StormcallerTrinkets.CONFIG.value;
            assertEquals(0.5F, StormcallerTrinkets.attributes(StormcallerTrinkets.ITEMS.get(0)).get(0).value);
            assertEquals(3, config.items.get("stormcaller:thunderstrike_ring").attributes.size());
            assertEquals(2.0F, config.ball_lightning.speed);
            assertTrue(Files.readString(file).contains("\"ball_lightning\""));

            // Out-of-range values are pulled into range: a speed of 35 becomes 20 and max_targets
            // of -2 becomes 0.
            Files.writeString(file, "{\"ball_lightning\": {\"speed\": 35, \"max_targets\": -2}}");
            StormcallerTrinkets.init();
            assertEquals(20.0F, StormcallerTrinkets.CONFIG.value.ball_lightning.speed);
            assertEquals(0, StormcallerTrinkets.CONFIG.value.ball_lightning.max_targets);

            // A Def whose id has no config entry gets an empty attribute list rather than an
            // error.
            StormcallerTrinkets.Def unknown = new StormcallerTrinkets.Def(Stormcaller.id("unknown_ring"),
                    StormcallerTrinkets.Kind.JEWELRY, "ring", class_1814.field_8906, false, null, EffectConfig.EMPTY);
            assertEquals(List.of(), StormcallerTrinkets.attributes(unknown));
        } finally {
            Files.writeString(file, original);
            StormcallerTrinkets.init();
        }
        // Checked after the original file is restored, so both effects come from the normal
        // config.
        assertTrue(StormcallerTrinkets.CONFIG.value.effects.keySet().containsAll(
                List.of("stormcaller:static_charge", "stormcaller:storm_power")));
    }
}
