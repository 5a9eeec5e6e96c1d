// Stand-in for Minecraft's Language (intermediary class_2477): translations read from assets/<ns>/lang/en_us.json on the class path.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class class_2477 {
    private static volatile class_2477 instance;

    /** The game's own English texts for the vanilla keys used here (the game's lang file is not on the class path). */
    private static final Map<String, String> VANILLA = Map.of(
            "item.minecraft.smithing_template.applies_to", "Applies to:",
            "item.minecraft.smithing_template.ingredients", "Ingredients:",
            "attribute.modifier.plus.0", "+%s %s",
            "attribute.modifier.plus.1", "+%s%% %s",
            "attribute.modifier.plus.2", "+%s%% %s");

    private final Map<String, String> translations;

    public class_2477(Map<String, String> translations) {
        this.translations = new HashMap<>(translations);
    }

    /** getInstance: the loaded language (read from the class path on first use). */
    public static class_2477 method_10517() {
        class_2477 current = instance;
        if (current == null) {
            synchronized (class_2477.class) {
                if (instance == null) {
                    instance = new class_2477(loadFromClassPath("en_us"));
                }
                current = instance;
            }
        }
        return current;
    }

    /** get(key, fallback) */
    public String method_4679(String key, String fallback) {
        return translations.getOrDefault(key, fallback);
    }

    /** The translation, or the key itself when there is none. */
    public String get(String key) {
        return method_4679(key, key);
    }

    /** Merges every assets/<ns>/lang/<code>.json found on the class path (folders and jars). */
    public static Map<String, String> loadFromClassPath(String code) {
        // Starts from these five vanilla keys only, so any other vanilla key comes back as the key
        // itself. The game's Language holds all of en_us.
        Map<String, String> map = new HashMap<>(VANILLA);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = class_2477.class.getClassLoader();
        }
        Set<String> files = new LinkedHashSet<>();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    Path dir = Path.of(root.toURI());
                    try (Stream<Path> namespaces = Files.list(dir)) {
                        namespaces.forEach(ns -> {
                            if (Files.isRegularFile(ns.resolve("lang").resolve(code + ".json"))) {
                                files.add("assets/" + ns.getFileName() + "/lang/" + code + ".json");
                            }
                        });
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                            String name = e.nextElement().getName();
                            if (name.startsWith("assets/") && name.endsWith("/lang/" + code + ".json")
                                    && name.split("/").length == 4) {
                                files.add(name);
                            }
                        }
                    }
                }
            }
            for (String file : files) {
                Enumeration<URL> urls = loader.getResources(file);
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream();
                         Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                            if (entry.getValue().isJsonPrimitive()) {
                                // Values are stored as written. Minecraft's language loader also
                                // rewrites %d and %f style placeholders to %s.
                                map.put(entry.getKey(), entry.getValue().getAsString());
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read the language files", e);
        }
        return map;
    }
}
