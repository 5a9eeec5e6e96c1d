/*
 * Runs the mod's config handling inside TestGame and checks the files it leaves on disk under the
 * platform config directory. Server tests write server.json, start or reload a game, and compare
 * the repaired file, its .bak copy, the live values from StormcallerConfigs.get, log lines and
 * player messages. Client tests check values received in ServerConfigPayload and the client.json
 * read on resource reload; the last tests cover tiny_config files through a separate game run and
 * SafeConfig. All tests share one config directory and global state, so the @AfterEach method
 * deletes the files and starts a game again to return to defaults.
 */
package com.selberio.stormcaller.config;

import static com.selberio.stormcaller.config.StormcallerConfig.SHOCKED_MAX_STAGES;
import static com.selberio.stormcaller.config.StormcallerConfig.WIZARD_STAFF_LIGHTNING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selberio.stormcaller.TestGame;
import com.selberio.stormcaller.fx.client.StormcallerClientConfig;
import com.selberio.stormcaller.platform.Services;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.tiny_config.ConfigManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 8: the config files on the host (server file, sync, client file, tiny_config files). */
class StormcallerConfigsTest {

    static Path file(String name) {
        // All files live in a stormcaller folder under the platform's config directory.
        return Services.PLATFORM.configDir().resolve("stormcaller").resolve(name);
    }

    static String read(String name) throws IOException {
        return Files.readString(file(name));
    }

    static JsonObject json(String name) throws IOException {
        return JsonParser.parseString(read(name)).getAsJsonObject();
    }

    /** An edit on disk: new content with a newer file time, however coarse the clock. */
    static void write(String name, String text) throws IOException {
        Path path = file(name);
        // The old time is remembered only if the file exists; a new file keeps whatever time the
        // write gives it.
        FileTime before = Files.exists(path) ? Files.getLastModifiedTime(path) : null;
        Files.writeString(path, text);
        if (before != null) {
            // An old time t becomes t + 1000 ms whatever the real time of the write, so the later
            // of two quick edits is always the newer one.
            Files.setLastModifiedTime(path, FileTime.fromMillis(before.toMillis() + 1000));
        }
    }

    static void set(JsonObject root, String section, String key, Number value) {
        root.getAsJsonObject(section).addProperty(key, value);
    }

    /** What the block logged (the simple logger writes to System.err). */
    static String logOf(Runnable block) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes each line reach the buffer at once, so nothing is lost when the stream
        // is swapped back.
        System.setErr(new PrintStream(out, true));
        try {
            block.run();
        } finally {
            // Restored in finally so that a failing block doesn't leave System.err captured for
            // later tests.
            System.setErr(err);
        }
        return out.toString();
    }

    static List<String> keys(List<class_2561> messages) {
        // Each message is cast to class_5250 and compared by getKey; a message of another type
        // fails the cast.
        return messages.stream().map(m -> ((class_5250) m).getKey()).toList();
    }

    static ServerConfigPayload lastConfig(class_3222 player) {
        // reduce keeps the last matching payload, and orElseThrow fails the test when none was
        // received.
        return (ServerConfigPayload) player.receivedPayloads.stream()
                .filter(ServerConfigPayload.class::isInstance).reduce((a, b) -> b).orElseThrow();
    }

    /** The server sends values with shocked_max_stages 9 to the player's client. */
    static void sendNine(TestGame game) {
        // Starts from the server's current payload so every other value stays valid; only one key
        // is changed.
        JsonObject values = JsonParser.parseString(StormcallerConfigs.payload().json()).getAsJsonObject();
        set(values, "shock", "shocked_max_stages", 9);
        ServerPlayNetworking.send(game.player, new ServerConfigPayload(values.toString()));
        // One tick delivers the payload before the caller checks.
        game.tick(1);
    }

    @AfterEach
    void defaults() throws IOException {
        // Both files and their backups are removed, so the next start writes fresh defaults.
        for (String name : List.of("server.json", "server.json.bak", "client.json", "client.json.bak")) {
            Files.deleteIfExists(file(name));
        }
        // The remote flag set by a client test lives on the shared client instance and must be
        // cleared here.
        class_310.method_1551().setRemote(false);
        TestGame.start().close();
    }

    @Test
    void serverFileIsCheckedAtStartAndReadAgainOnReloadAndRestart() throws IOException {
        // 500 is above the key's range, banana is unknown, and fix_all_spells is an old name of
        // ricochet.fix_ricochet_all_spells.
        String original = "{\"shock\": {\"shocked_max_stages\": 500, \"banana\": 1}, \"ricochet\": {\"fix_all_spells\": true}}";
        write("server.json", original);
        try (TestGame game = TestGame.start()) {
            // The startup check saves the untouched text as .bak before rewriting the file.
            assertEquals(original, read("server.json.bak"));
            JsonObject file = json("server.json");
            // 500 is clamped to 255, the upper bound this assertion expects.
            assertEquals(255, file.getAsJsonObject("shock").get("shocked_max_stages").getAsInt());
            assertFalse(file.getAsJsonObject("shock").has("banana"));
            // The old key's true was carried over to the new name.
            assertTrue(file.getAsJsonObject("ricochet").get("fix_ricochet_all_spells").getAsBoolean());
            assertEquals(255, StormcallerConfigs.get(SHOCKED_MAX_STAGES));

            set(file, "shock", "shocked_max_stages", 7);
            // The repaired file is edited and written with a newer time, then a data pack reload
            // reads it again.
            write("server.json", file.toString());
            String log = logOf(game.server::reloadDataPacks);
            // The log names each changed key with its old and new value.
            assertTrue(log.contains("server.json: reloaded, changed: shock.shocked_max_stages 255 -> 7"), log);
            assertEquals(7, StormcallerConfigs.get(SHOCKED_MAX_STAGES));
            // After the reload the player is sent a payload equal to the new one.
            assertEquals(StormcallerConfigs.payload(), lastConfig(game.player));
        }
        JsonObject file = json("server.json");
        set(file, "shock", "shocked_max_stages", 8);
        // Edited after the game closed; a fresh start reads 8 without any reload.
        write("server.json", file.toString());
        try (TestGame game = TestGame.start()) {
            assertEquals(8, StormcallerConfigs.get(SHOCKED_MAX_STAGES));
        }
    }

    @Test
    void restartOnlyKeysStayPendingOnReload() throws IOException {
        try (TestGame game = TestGame.start()) {
            // The file written at start is the base for the edit.
            JsonObject file = json("server.json");
            set(file, "wizards_tier_one", "wizard_staff_lightning", 7.0);
            set(file, "shock", "shocked_max_stages", 6);
            // wizards_tier_one is a restart section and shock is live, so one edit covers both
            // cases.
            write("server.json", file.toString());
            String log = logOf(game.server::reloadDataPacks);
            assertTrue(log.contains("takes effect on the next server start: wizards_tier_one.wizard_staff_lightning 5.0 -> 7.0"), log);
            // The restart key keeps 5.0 for this run, while the live key takes 6 at once.
            assertEquals(5.0, StormcallerConfigs.get(WIZARD_STAFF_LIGHTNING));
            assertEquals(6, StormcallerConfigs.get(SHOCKED_MAX_STAGES));
        }
        try (TestGame game = TestGame.start()) {
            // The pending 7.0 is read on the next start.
            assertEquals(7.0, StormcallerConfigs.get(WIZARD_STAFF_LIGHTNING));
        }
    }

    @Test
    void brokenFileGivesDefaultsAtStartButKeepsTheValuesOnReload() throws IOException {
        write("server.json", "{\"shock\": {\"shocked_max_stages\": 6}}");
        try (TestGame game = TestGame.start()) {
            // After a good start the file is replaced by text that is not valid JSON.
            write("server.json", "{ not json");
            game.server.reloadDataPacks();
            // The reload keeps the last good value 6 instead of falling back to defaults.
            assertEquals(6, StormcallerConfigs.get(SHOCKED_MAX_STAGES));
            // The player is told the values were kept, with this message key and no other.
            assertEquals(List.of("message.stormcaller.config_broken_kept"), keys(game.player.receivedMessages));
        }
        // Starting with an unreadable file gives defaults instead.
        write("server.json", "{ not json");
        try (TestGame game = TestGame.start()) {
            class_3222 guest = game.server.joinPlayer("Guest");
            // 5 is the default of shocked_max_stages.
            assertEquals(5, StormcallerConfigs.get(SHOCKED_MAX_STAGES));
            // The broken file is left as it was, so the user's text is not lost.
            assertEquals("{ not json", read("server.json"));
            assertEquals(List.of("message.stormcaller.config_broken"), keys(game.player.receivedMessages));
            // Only the player the game started with gets the message; a player who joins later
            // gets none.
            assertEquals(List.of(), guest.receivedMessages);
        }
    }

    @Test
    void remoteServerValuesTakeEffectUntilLogout() throws IOException {
        // A broken client file must not stop server values from applying.
        write("client.json", "{ broken");
        try (TestGame game = TestGame.start()) {
            List<class_2561> chat = game.client.field_1705.method_1743().messages;
            // Marks the chat size so that only messages after the rejoin are checked.
            int before = chat.size();
            game.client.disconnect();
            // Rejoins as a remote client, the case in which server values apply on this client.
            game.client.setRemote(true);
            game.client.joinIntegrated(game.server, game.player);
            // The rejoin reports the broken client file with the kept message.
            assertEquals(List.of("message.stormcaller.config_broken_kept"), keys(chat.subList(before, chat.size())));
            sendNine(game);
            // The client now uses the server's 9.
            assertEquals(9, StormcallerConfigs.get(SHOCKED_MAX_STAGES));
            // payload() does not reflect the received values: it still holds 5.
            assertTrue(StormcallerConfigs.payload().json().contains("\"shocked_max_stages\":5"));
            game.client.disconnect();
            // Logging out drops the received values, and get returns 5 again.
            assertEquals(5, StormcallerConfigs.get(SHOCKED_MAX_STAGES));
        }
    }

    @Test
    void integratedServerValuesAndProblemsStayLocal() throws IOException {
        write("client.json", "{ broken");
        // The chat size is taken before the game starts, so messages sent during start are counted
        // too.
        List<class_2561> chat = class_310.method_1551().field_1705.method_1743().messages;
        int before = chat.size();
        try (TestGame game = TestGame.start()) {
            sendNine(game);
            // The client is not remote, so the received 9 is ignored.
            assertEquals(5, StormcallerConfigs.get(SHOCKED_MAX_STAGES));
            // Not even the broken client file is reported in chat.
            assertEquals(before, chat.size());
        }
    }

    @Test
    void clientFileIsCreatedCheckedAndReadOnResourceReload() throws IOException {
        TestGame.boot();
        class_310 client = class_310.method_1551();
        // Removing client.json shows that a resource reload, not only startup, creates it.
        Files.delete(file("client.json"));
        client.reloadResources();
        // The new file is pretty-printed with the _comment entry first.
        assertTrue(read("client.json").startsWith("{\n  \"_comment\""));
        String original = "{\"fx\": {\"max_arcs\": 5000, \"strength\": \"REDUCED\"}}";
        write("client.json", original);
        client.reloadResources();
        // max_arcs 5000 is clamped to 1024, and strength "REDUCED" is accepted, so reduced() is
        // true.
        assertEquals(1024, StormcallerClientConfig.maxArcs());
        assertTrue(StormcallerClientConfig.reduced());
        // The backup holds the text exactly as it was written before the repair.
        assertEquals(original, read("client.json.bak"));
    }

    @Test
    void tinyConfigFilesAreWrittenResetOrLeftAlone(@TempDir Path game) throws Exception {
        // The game runs in its own directory under @TempDir, so these files don't touch the shared
        // config directory.
        Path dir = Files.createDirectories(game.resolve("config/stormcaller"));
        // An empty file is expected to be filled with defaults.
        Files.writeString(dir.resolve("tweaks.json"), "");
        // Broken JSON in effects.json must be left as it is and reported.
        Files.writeString(dir.resolve("effects.json"), "{ \"effects\": oops");
        // schema_version 0 with no entries is an older file that must be upgraded.
        String old = "{\"schema_version\": 0, \"entries\": {}}";
        Files.writeString(dir.resolve("summoned_entities.json"), old);
        // The separate run lasts one tick and returns its output for the message check.
        String out = TestGame.runSeparately(game, "stormcaller.ticks=1");
        assertTrue(Files.readString(dir.resolve("tweaks.json")).contains("\"ignore_items_required_mods\": false"));
        // equipment.json did not exist and is created.
        assertTrue(Files.readString(dir.resolve("equipment.json")).contains("\"wand_lightning\""));
        assertEquals("{ \"effects\": oops", Files.readString(dir.resolve("effects.json")));
        assertTrue(out.contains("messages [Stormcaller: the config file config/stormcaller/effects.json could not be read"), out);
        // The old summoned_entities file is backed up before it is rewritten at version 1 with its
        // default entries.
        assertEquals(old, Files.readString(dir.resolve("summoned_entities.json.bak")));
        String summoned = Files.readString(dir.resolve("summoned_entities.json"));
        assertTrue(summoned.contains("\"schema_version\": 1") && summoned.contains("stormcaller:storm_elemental"), summoned);
    }

    static final class Value {
        /**
         * count defaults to 3, the value that the broken file must not replace.
         */
        int count = 3;
    }

    @Test
    void brokenTinyConfigIsNeverOverwrittenBySave() throws IOException {
        // A ConfigManager for broken_test.json in the stormcaller folder.
        ConfigManager<Value> manager = new ConfigManager<>("broken_test", new Value()).builder()
                .setDirectory("stormcaller").sanitize(true).build();
        write("broken_test.json", "{ \"count\": ");
        try {
            // Refreshing from an unreadable file leaves the in-memory default.
            SafeConfig.refresh(manager);
            assertEquals(3, manager.value.count);
            manager.value.count = 4;
            // Saving a changed value must not replace the unreadable file.
            SafeConfig.save(manager);
            assertEquals("{ \"count\": ", read("broken_test.json"));
            // The problem is recorded under the path relative to the game directory.
            assertTrue(ConfigProblems.all().stream().anyMatch(p -> p.file().equals("config/stormcaller/broken_test.json")));
        } finally {
            // Clears the recorded problem and deletes the file so later tests start without them.
            ConfigProblems.clear("config/stormcaller/broken_test.json");
            Files.delete(file("broken_test.json"));
        }
    }
}
