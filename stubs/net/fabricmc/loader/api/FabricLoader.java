// Stand-in for Fabric Loader's FabricLoader: reads fabric.mod.json, reports the mod and the stand-in mods as loaded, runs entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * One per JVM. The set of loaded mods is fixed when the instance is first made: the mod of
 * {@code fabric.mod.json}, the stand-in mods below, plus the ids of the system property
 * {@code stormcaller.extraMods}, minus those of {@code stormcaller.withoutMods} (comma separated).
 * The game folder is the system property {@code stormcaller.gameDir} (default {@code run}).
 */
public final class FabricLoader {
    public static final String EXTRA_MODS = "stormcaller.extraMods";
    public static final String WITHOUT_MODS = "stormcaller.withoutMods";
    public static final String GAME_DIR = "stormcaller.gameDir";
    private static final String STAND_IN_VERSION = "stand-in";

    /** Stand-in mods by id, with the package whose {@code StandInMod} starts them (null: none). */
    private static final Map<String, String> STAND_IN_MODS = new LinkedHashMap<>();

    static {
        STAND_IN_MODS.put("java", null);
        STAND_IN_MODS.put("minecraft", null);
        STAND_IN_MODS.put("fabricloader", null);
        STAND_IN_MODS.put("fabric-api", null);
        STAND_IN_MODS.put("spell_power", "net.spell_power");
        STAND_IN_MODS.put("spell_engine", "net.spell_engine");
        STAND_IN_MODS.put("trinkets", "dev.emi.trinkets");
        STAND_IN_MODS.put("puffish_skills", "net.puffish.skillsmod");
        STAND_IN_MODS.put("skill_tree_rpgs", "net.skill_tree_rpgs");
        // Not loaded unless named in stormcaller.extraMods.
        STAND_IN_MODS.put("wizards", "net.wizards");
    }

    private static final List<String> OFF_BY_DEFAULT = List.of("wizards");

    private static FabricLoader instance;

    private final Map<String, Mod> mods = new LinkedHashMap<>();
    private final Map<String, List<String>> entrypoints = new LinkedHashMap<>();
    private final List<String> mixinConfigs = new ArrayList<>();
    private boolean mainDone;
    private boolean clientDone;

    private FabricLoader() {
        JsonObject json = readModJson();
        String ownId = json.get("id").getAsString();
        mods.put(ownId, new Mod(ownId, json.get("version").getAsString()));
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("entrypoints").entrySet()) {
                List<String> classes = new ArrayList<>();
                for (JsonElement c : e.getValue().getAsJsonArray()) {
                    classes.add(c.isJsonObject() ? c.getAsJsonObject().get("value").getAsString() : c.getAsString());
                }
                entrypoints.put(e.getKey(), classes);
            }
        }
        if (json.has("mixins")) {
            for (JsonElement m : json.getAsJsonArray("mixins")) {
                mixinConfigs.add(m.isJsonObject() ? m.getAsJsonObject().get("config").getAsString() : m.getAsString());
            }
        }
        for (String id : STAND_IN_MODS.keySet()) {
            if (!OFF_BY_DEFAULT.contains(id)) {
                mods.put(id, new Mod(id, STAND_IN_VERSION));
            }
        }
        for (String id : ids(EXTRA_MODS)) {
            mods.putIfAbsent(id, new Mod(id, STAND_IN_VERSION));
        }
        for (String id : ids(WITHOUT_MODS)) {
            mods.remove(id);
        }
    }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) {
            instance = new FabricLoader();
        }
        return instance;
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public boolean isDevelopmentEnvironment() {
        // Always false in this stub, while Fabric Loader reports true when the game runs in a
        // development environment.
        return false;
    }

    public Path getGameDir() {
        return Path.of(System.getProperty(GAME_DIR, "run")).toAbsolutePath();
    }

    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    /** The entrypoint objects of one key ("main", "client"), made in the order fabric.mod.json lists them. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (String name : entrypoints.getOrDefault(key, List.of())) {
            // Each call builds fresh objects through the no-argument constructor, whereas Fabric
            // Loader creates each entrypoint once and also accepts field and method references,
            // which fail here with IllegalStateException.
            result.add(type.cast(instantiate(name)));
        }
        return result;
    }

    /** The mixin configs that fabric.mod.json lists (read by the loader agent). */
    public List<String> getMixinConfigs() {
        return List.copyOf(mixinConfigs);
    }

    /** Host: starts every loaded stand-in mod ({@code <package>.StandInMod}), then the "main" entrypoints; once per JVM. */
    public synchronized void runMainEntrypoints() {
        if (mainDone) {
            return;
        }
        mainDone = true;
        for (Map.Entry<String, String> e : STAND_IN_MODS.entrySet()) {
            if (e.getValue() == null || !isModLoaded(e.getKey())) {
                continue;
            }
            String name = e.getValue() + ".StandInMod";
            if (getClass().getClassLoader().getResource(name.replace('.', '/') + ".class") != null) {
                ((ModInitializer) instantiate(name)).onInitialize();
            }
        }
        for (ModInitializer init : getEntrypoints("main", ModInitializer.class)) {
            init.onInitialize();
        }
    }

    /** Host: runs the "client" entrypoints (after the main ones); once per JVM. */
    public synchronized void runClientEntrypoints() {
        runMainEntrypoints();
        if (clientDone) {
            return;
        }
        clientDone = true;
        for (ClientModInitializer init : getEntrypoints("client", ClientModInitializer.class)) {
            init.onInitializeClient();
        }
    }

    /** Host: whether every class listed under this entrypoint key is on the class path. */
    public boolean hasEntrypointClasses(String key) {
        for (String name : entrypoints.getOrDefault(key, List.of())) {
            if (getClass().getClassLoader().getResource(name.replace('.', '/') + ".class") == null) {
                return false;
            }
        }
        return true;
    }

    private Object instantiate(String name) {
        try {
            return Class.forName(name, true, getClass().getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + name, e);
        }
    }

    private static List<String> ids(String property) {
        return Arrays.stream(System.getProperty(property, "").split(","))
                .map(String::trim).filter(s -> !s.isEmpty()).toList();
    }

    private static JsonObject readModJson() {
        try (InputStream in = FabricLoader.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) {
                throw new IllegalStateException("fabric.mod.json is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private record Mod(String id, String version) implements ModContainer, ModMetadata {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public Version getVersion() {
            return () -> version;
        }
    }
}
