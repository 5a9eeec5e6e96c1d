/*
 * Starts the game in this JVM and checks the mod's registered ids, its creative tab, the payload
 * sent to the player and the config files it wrote. It then starts a separate JVM with two mods
 * held back and checks the startup log line.
 */
package com.selberio.stormcaller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.selberio.stormcaller.config.ServerConfigPayload;
import com.selberio.stormcaller.config.StormcallerConfigs;
import com.selberio.stormcaller.item.StormcallerItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.launch.LoaderAgent;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.spell_engine.PlatformEvents;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 6: the mod starts on the host with its content, configs and payload. */
class StormcallerStartTest {

    /**
     * Returns the paths of the registry's ids in the stormcaller namespace, sorted so the lists
     * below compare by content rather than registration order.
     */
    private static List<String> own(class_2378<?> registry) {
        return registry.getIds().stream().filter(id -> id.method_12836().equals("stormcaller"))
                .map(class_2960::method_12832).sorted().toList();
    }

    @Test
    void startsWithItsContentConfigsAndPayload() throws Exception {
        try (TestGame game = TestGame.start()) {
            assertEquals(List.of("shock_chance"), own(class_7923.field_41190));
            assertEquals(List.of("charged_roll", "eye_of_the_storm", "galvanic_rush", "shock_slow", "shocked",
                    "static_charge", "static_rain", "static_shield", "stored_charge", "storm_power", "storm_ward"),
                    own(class_7923.field_41174));
            assertEquals(List.of("ball_lightning", "static_field", "storm_cloud", "storm_elemental"), own(class_7923.field_41177));
            List<String> items = own(class_7923.field_41178);
            // The count catches extra or missing items; the tab check below then compares the
            // names.
            assertEquals(31, items.size(), items::toString);
            // Builds the tab's entries through PlatformEvents.modifyEntries, keeps each stack's
            // text after its first colon and sorts it. Equality with items means each item appears
            // exactly once and nothing else does.
            List<String> tab = class_7923.field_44687.method_10223(StormcallerItems.TAB_ID)
                    .collectEntries(e -> PlatformEvents.modifyEntries(StormcallerItems.TAB_KEY, e)).stream()
                    .map(class_1799::toString).map(s -> s.substring(s.indexOf(':') + 1)).sorted().toList();
            assertEquals(items, tab);
            assertNotNull(game.player.method_5996(class_7923.field_41190.method_55841(Stormcaller.id("shock_chance")).orElseThrow()));

            // The first payload the player received must equal the payload built from the current
            // configs.
            ServerConfigPayload payload = (ServerConfigPayload) game.player.receivedPayloads.get(0);
            assertEquals(StormcallerConfigs.payload(), payload);
            // Gson throws if the json is not an object or if its shock member is present but not
            // an object.
            JsonParser.parseString(payload.json()).getAsJsonObject().getAsJsonObject("shock");

            Path dir = game.server.getGameDir().resolve("config/stormcaller");
            for (String name : List.of("server", "tweaks", "equipment", "trinkets", "effects", "summoned_entities")) {
                assertTrue(Files.exists(dir.resolve(name + ".json")), name);
            }
            assertTrue(Files.readString(dir.resolve("server.json")).contains("\"_comment\""));
            // The loader agent must have recorded no failures during start.
            assertEquals(List.of(), LoaderAgent.FAILED);
        }
    }

    @Test
    void logLineNamesTheMissingMods(@TempDir Path dir) throws Exception {
        // withoutMods makes the child JVM treat trinkets and skill_tree_rpgs as absent, and its
        // output must name both in the startup line.
        String off = TestGame.runSeparately(dir, "stormcaller.ticks=1",
                "stormcaller.withoutMods=trinkets,skill_tree_rpgs");
        assertTrue(off.contains("loaded (rings, amulets and relics: off, needs Trinkets, skill tab: off, needs Skill Tree)"), off);
    }
}
