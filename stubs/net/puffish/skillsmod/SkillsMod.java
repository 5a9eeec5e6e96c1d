// Stand-in for Pufferfish Skills' mod class: loads every namespace's skill categories from the server data and keeps the players' skill data.
package net.puffish.skillsmod;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.server.MinecraftServer;
import net.puffish.skillsmod.api.Category;
import net.puffish.skillsmod.api.config.ConfigContext;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;
import net.puffish.skillsmod.config.CategoryConfig;
import net.puffish.skillsmod.config.reader.PackConfigReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SkillsMod {
    public static final Logger LOGGER = LoggerFactory.getLogger("puffish_skills");
    private static final SkillsMod INSTANCE = new SkillsMod();

    /** One player's data in one category (kept by category id, loaded or not). */
    public static final class CategoryData {
        public final Set<String> unlocked = new LinkedHashSet<>();
        public int experience;
        public int extraPoints;
    }

    private volatile Map<class_2960, Category> categories = Map.of();
    private final Map<UUID, Map<class_2960, CategoryData>> players = new HashMap<>();

    public static SkillsMod getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the skills config of every namespace whose server data has puffish_skills/config.json (namespaces in
     * alphabetical order): its "categories" list is read through a PackConfigReader. The loaded categories replace the
     * previous ones, and so do their rewards for the online players. Runs when the server starts and after each data
     * pack reload.
     */
    public void loadModConfig(MinecraftServer server) {
        // Reads the skills config only from server data packs; the mod itself also reads it from
        // the game's config folder.
        class_3300 resources = ResourceManagerHelper.currentResources(class_3264.field_14190);
        Map<class_2960, CategoryConfig> loaded = new LinkedHashMap<>();
        if (resources == null) {
            LOGGER.warn("Pufferfish Skills: no server data open, no categories loaded");
        } else {
            ConfigContext context = new ConfigContext(server);
            int position = 0;
            for (String namespace : new TreeSet<>(resources.method_14487())) {
                Optional<class_3298> config = resources.method_14486(class_2960.method_60655(namespace, "puffish_skills/config.json"));
                if (config.isEmpty()) {
                    continue;
                }
                List<String> ids = new ArrayList<>();
                try (Reader in = config.get().method_43039()) {
                    JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                    for (JsonElement id : json.getAsJsonArray("categories")) {
                        ids.add(id.getAsString());
                    }
                } catch (Exception e) {
                    LOGGER.error("Pufferfish Skills: {}:puffish_skills/config.json cannot be read: {}", namespace, e.toString());
                    continue;
                }
                Result<Map<class_2960, CategoryConfig>, Problem> result =
                        new PackConfigReader(resources, namespace).readCategories(namespace, ids, position, context);
                position += ids.size();
                result.getSuccess().ifPresent(loaded::putAll);
                result.getFailure().ifPresent(p -> LOGGER.error("Pufferfish Skills: skills of {} not loaded: {}", namespace, p));
            }
            context.getWarnings().forEach(w -> LOGGER.warn("Pufferfish Skills: {}", w));
        }
        Map<class_2960, Category> next = new LinkedHashMap<>();
        loaded.values().stream().filter(c -> !c.isDisposed()).sorted(Comparator.comparingInt(CategoryConfig::index))
                .forEach(c -> next.put(c.id(), new Category(c)));
        // The online players lose the rewards of the categories replaced and get those of the loaded ones.
        List<class_3222> online = server.method_3760().method_14571();
        categories.values().forEach(category -> online.forEach(category::takeRewards));
        categories = next;
        next.values().forEach(category -> online.forEach(category::updateRewards));
        LOGGER.info("Pufferfish Skills: {} categories loaded {}", next.size(), next.keySet());
    }

    public Optional<Category> getCategory(class_2960 id) {
        return Optional.ofNullable(categories.get(id));
    }

    public Stream<Category> streamCategories() {
        return categories.values().stream();
    }

    public synchronized CategoryData data(UUID player, class_2960 category) {
        return players.computeIfAbsent(player, p -> new LinkedHashMap<>()).computeIfAbsent(category, c -> new CategoryData());
    }

    public synchronized void writePlayer(UUID player, class_2487 nbt) {
        class_2487 categoriesNbt = new class_2487();
        players.getOrDefault(player, Map.of()).forEach((id, data) -> {
            class_2487 category = new class_2487();
            class_2499 unlocked = new class_2499();
            data.unlocked.forEach(skill -> unlocked.add(class_2519.method_23256(skill)));
            category.method_10566("unlocked_skills", unlocked);
            category.putInt("experience", data.experience);
            category.putInt("extra_points", data.extraPoints);
            categoriesNbt.method_10566(id.toString(), category);
        });
        nbt.method_10566("categories", categoriesNbt);
    }

    public synchronized void readPlayer(UUID player, class_2487 nbt) {
        Map<class_2960, CategoryData> read = new LinkedHashMap<>();
        class_2487 categoriesNbt = nbt.method_10562("categories");
        for (String key : categoriesNbt.getKeys()) {
            class_2960 id = class_2960.method_12829(key);
            if (id == null) {
                continue;
            }
            class_2487 category = categoriesNbt.method_10562(key);
            CategoryData data = new CategoryData();
            for (class_2520 skill : category.method_10554("unlocked_skills", 8)) {
                data.unlocked.add(skill.method_10714());
            }
            data.experience = category.getInt("experience");
            data.extraPoints = category.getInt("extra_points");
            read.put(id, data);
        }
        players.put(player, read);
    }
}
