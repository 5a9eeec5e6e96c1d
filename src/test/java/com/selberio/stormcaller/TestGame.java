/*
 * Starts and stops a full integrated game for tests. boot runs the loader's main and client
 * entrypoints and reloads client resources. start or startAgain then starts a server, joins one
 * player and attaches the client, and close undoes these steps in reverse. Skills unlocked through
 * unlock are tracked so close can lock them again. runSeparately launches a child JVM with the
 * same class path and agent for cases that need a different set of mods, and returns its combined
 * output.
 */
package com.selberio.stormcaller;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.puffish.skillsmod.api.Skill;
import net.puffish.skillsmod.api.SkillsAPI;

/**
 * The game as the loader and the host start it: the mod's entrypoints run once per JVM (main, then
 * client), then each test starts its own integrated server with one player and the client joined.
 */
public final class TestGame implements AutoCloseable {
    public final MinecraftServer server;
    public final class_3222 player;
    public final class_310 client;
    /**
     * Holds the nodes unlocked through unlock so that close can lock them again.
     */
    private final List<Skill> unlocked = new ArrayList<>();

    private TestGame(MinecraftServer server, class_3222 player, class_310 client) {
        this.server = server;
        this.player = player;
        this.client = client;
    }

    /** Runs the entrypoints once, as the loader does, and returns the game folder. */
    public static synchronized Path boot() {
        // The method is synchronized so callers on different threads never run the entrypoints at
        // the same time; it returns the loader's game folder.
        FabricLoader loader = FabricLoader.getInstance();
        loader.runMainEntrypoints();
        loader.runClientEntrypoints();
        class_310.method_1551().reloadResources();
        return loader.getGameDir();
    }

    /** Starts a server on a new world, lets one player join it and the client join that player. */
    public static TestGame start() {
        // Deleting every saved player file makes the player join as new. startAgain skips this
        // step, so the last save is read back.
        Path players = boot().resolve("saves/world/playerdata");
        if (Files.isDirectory(players)) {
            try (Stream<Path> files = Files.list(players)) {
                for (Path file : files.toList()) {
                    Files.delete(file);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return startAgain();
    }

    /** As {@link #start}, on the world of the last start: its players' saved data is read back. */
    public static TestGame startAgain() {
        // The order matters: the server starts before a player can join, and the client joins only
        // once that player exists.
        Path gameDir = boot();
        MinecraftServer server = new MinecraftServer(gameDir);
        server.start();
        class_3222 player = server.joinPlayer("Player");
        class_310 client = class_310.method_1551();
        client.joinIntegrated(server, player);
        return new TestGame(server, player, client);
    }

    /** Ticks server and client together. */
    public void tick(int ticks) {
        // Each round ticks the server, then the client; 0 ticks does nothing.
        for (int i = 0; i < ticks; i++) {
            server.tick();
            client.tick();
        }
    }

    /**
     * Unlocks the player's node of the Stormcaller branch in the Class Skills tab (e.g. stormcaller_static_rain) for
     * this game: {@link #close} locks it again.
     */
    public void unlock(String skill) {
        // An unknown skill id throws here, before anything is unlocked or recorded.
        Skill node = SkillsAPI.getCategory(class_2960.method_60655("skill_tree_rpgs", "class_skills"))
                .flatMap(category -> category.getSkill(skill)).orElseThrow();
        node.unlock(player);
        unlocked.add(node);
    }

    /** Spawns an entity of the type at the position in the overworld. */
    public <T extends class_1297> T spawn(class_1299<T> type, double x, double y, double z) {
        T entity = type.method_5883(server.getOverworld());
        entity.method_5814(x, y, z);
        server.getOverworld().method_8649(entity);
        return entity;
    }

    @Override
    public void close() {
        // Skills are locked while the player is still connected, before the client and player
        // disconnect and the server stops.
        unlocked.forEach(node -> node.lock(player));
        client.disconnect();
        server.disconnect(player);
        server.stop();
    }

    /**
     * Runs the README's run in its own JVM with the given system properties (for another set of
     * mods, which is fixed per JVM) and returns its output.
     */
    public static String runSeparately(Path gameDir, String... properties) throws IOException, InterruptedException {
        return runSeparately("net.fabricmc.loader.impl.launch.Main", gameDir, properties);
    }

    /** Runs the main method of the class under the agent in its own JVM and returns its output. */
    public static String runSeparately(String mainClass, Path gameDir, String... properties) throws IOException, InterruptedException {
        // Uses the same java binary, the agent jar from stormcaller.agentJar and the game dir as a
        // property. Each extra property gets a -D prefix, so stormcaller.ticks=1 becomes
        // -Dstormcaller.ticks=1.
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-javaagent:" + System.getProperty("stormcaller.agentJar"),
                "-Dstormcaller.gameDir=" + gameDir));
        for (String property : properties) {
            command.add("-D" + property);
        }
        // Uses the same class path as this JVM, so the child loads the same classes, and runs the
        // given main class.
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), mainClass));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // stderr is merged into stdout and read to the end before waitFor, so a full pipe cannot
        // stall the child. The exit code is never checked; only the output is returned.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        // The game dir exists afterwards even if the child never created it.
        Files.createDirectories(gameDir);
        return output;
    }
}
