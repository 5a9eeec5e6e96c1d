// Stand-in for Pufferfish Skills' CategoryConfig: one parsed skill category (general settings, definitions, skills, connections, experience).
package net.puffish.skillsmod.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2960;
import net.puffish.skillsmod.api.config.ConfigContext;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;
import net.puffish.skillsmod.util.DisposeContext;

public final class CategoryConfig {
    /** The experience needed per level when experience.json gives no number. */
    public static final int DEFAULT_EXPERIENCE_PER_LEVEL = 100;

    /** A skill definition: its title, its point cost and its raw JSON (rewards and looks). */
    public record Definition(String id, String title, int cost, JsonObject json) {}

    /** One node of the tree. */
    public record Skill(String id, String definition, int x, int y, boolean root) {}

    /** A link between two skills; a one-way link lets only {@code to} follow {@code from}. */
    public record Link(String from, String to, boolean bidirectional) {}

    /** Experience: points needed per level and the highest level. */
    public record Experience(int perLevel, int levelLimit) {}

    private final class_2960 id;
    private final int index;
    private final String title;
    private final int startingPoints;
    private final Map<String, Definition> definitions;
    private final Map<String, Skill> skills;
    private final List<Link> normal;
    private final List<Link> exclusive;
    private final Optional<Experience> experience;
    private boolean disposed;

    private CategoryConfig(class_2960 id, int index, String title, int startingPoints, Map<String, Definition> definitions,
            Map<String, Skill> skills, List<Link> normal, List<Link> exclusive, Optional<Experience> experience) {
        this.id = id;
        this.index = index;
        this.title = title;
        this.startingPoints = startingPoints;
        this.definitions = definitions;
        this.skills = skills;
        this.normal = normal;
        this.exclusive = exclusive;
        this.experience = experience;
    }

    public static Result<CategoryConfig, Problem> parse(class_2960 id, int index,
            net.puffish.skillsmod.api.json.JsonElement general,
            net.puffish.skillsmod.api.json.JsonElement definitions,
            net.puffish.skillsmod.api.json.JsonElement skills,
            net.puffish.skillsmod.api.json.JsonElement connections,
            Optional<net.puffish.skillsmod.api.json.JsonElement> experience,
            Optional<net.puffish.skillsmod.api.json.JsonElement> exchange,
            ConfigContext context) {
        List<Problem> problems = new ArrayList<>();

        JsonObject generalJson = object(general, problems);
        String title = id.toString();
        int startingPoints = 0;
        if (generalJson != null) {
            if (generalJson.has("title")) {
                JsonElement t = generalJson.get("title");
                title = t.isJsonPrimitive() ? t.getAsString() : t.toString();
            }
            startingPoints = integer(generalJson, "starting_points", 0, general, problems);
        }

        Map<String, Definition> definitionMap = new LinkedHashMap<>();
        JsonObject definitionsJson = object(definitions, problems);
        if (definitionsJson != null) {
            for (Map.Entry<String, JsonElement> e : definitionsJson.entrySet()) {
                if (!e.getValue().isJsonObject()) {
                    problems.add(Problem.message("Definition " + e.getKey() + " in " + definitions.getPath() + " is not an object"));
                    continue;
                }
                JsonObject d = e.getValue().getAsJsonObject();
                String dTitle = d.has("title") && d.get("title").isJsonPrimitive() ? d.get("title").getAsString() : e.getKey();
                definitionMap.put(e.getKey(), new Definition(e.getKey(), dTitle, integer(d, "cost", 1, definitions, problems), d));
            }
        }

        Map<String, Skill> skillMap = new LinkedHashMap<>();
        JsonObject skillsJson = object(skills, problems);
        if (skillsJson != null) {
            for (Map.Entry<String, JsonElement> e : skillsJson.entrySet()) {
                if (!e.getValue().isJsonObject()) {
                    problems.add(Problem.message("Skill " + e.getKey() + " in " + skills.getPath() + " is not an object"));
                    continue;
                }
                JsonObject s = e.getValue().getAsJsonObject();
                if (!s.has("definition") || !s.has("x") || !s.has("y")) {
                    problems.add(Problem.message("Skill " + e.getKey() + " in " + skills.getPath()
                            + " needs definition, x and y"));
                    continue;
                }
                String definition = s.get("definition").getAsString();
                if (!definitionMap.containsKey(definition)) {
                    problems.add(Problem.message("Skill " + e.getKey() + " in " + skills.getPath()
                            + " uses the unknown definition " + definition));
                    continue;
                }
                boolean root = s.has("root") && s.get("root").getAsBoolean();
                skillMap.put(e.getKey(), new Skill(e.getKey(), definition,
                        (int) Math.round(s.get("x").getAsDouble()), (int) Math.round(s.get("y").getAsDouble()), root));
            }
        }

        List<Link> normal = new ArrayList<>();
        List<Link> exclusive = new ArrayList<>();
        com.google.gson.JsonElement c = connections.getJson();
        if (c.isJsonArray()) {
            links(c.getAsJsonArray(), true, normal, skillMap, connections, problems);
        } else if (c.isJsonObject()) {
            for (String group : new String[] {"normal", "exclusive"}) {
                if (!c.getAsJsonObject().has(group)) {
                    continue;
                }
                JsonObject g = c.getAsJsonObject().getAsJsonObject(group);
                List<Link> target = group.equals("normal") ? normal : exclusive;
                if (g.has("bidirectional")) {
                    links(g.getAsJsonArray("bidirectional"), true, target, skillMap, connections, problems);
                }
                if (g.has("unidirectional")) {
                    links(g.getAsJsonArray("unidirectional"), false, target, skillMap, connections, problems);
                }
            }
        } else {
            problems.add(Problem.message(connections.getPath() + " must be an object or a list"));
        }

        Optional<Experience> experienceConfig = Optional.empty();
        if (experience.isPresent()) {
            JsonObject x = object(experience.get(), problems);
            if (x != null) {
                int perLevel = DEFAULT_EXPERIENCE_PER_LEVEL;
                if (x.has("experience_per_level") && x.get("experience_per_level").isJsonPrimitive()
                        && x.get("experience_per_level").getAsJsonPrimitive().isNumber()) {
                    perLevel = Math.max(1, x.get("experience_per_level").getAsInt());
                } else if (x.has("experience_per_level")) {
                    context.addWarning(experience.get().getPath() + ": experience_per_level is not a number, using "
                            + DEFAULT_EXPERIENCE_PER_LEVEL);
                }
                int limit = integer(x, "level_limit", Integer.MAX_VALUE, experience.get(), problems);
                experienceConfig = Optional.of(new Experience(perLevel, limit));
            }
        }
        exchange.ifPresent(e -> object(e, problems));

        if (!problems.isEmpty()) {
            return Result.failure(Problem.combine(problems));
        }
        return Result.success(new CategoryConfig(id, index, title, startingPoints, definitionMap, skillMap,
                List.copyOf(normal), List.copyOf(exclusive), experienceConfig));
    }

    private static JsonObject object(net.puffish.skillsmod.api.json.JsonElement element, List<Problem> problems) {
        if (!element.getJson().isJsonObject()) {
            problems.add(Problem.message(element.getPath() + " must be an object"));
            return null;
        }
        return element.getJson().getAsJsonObject();
    }

    private static int integer(JsonObject json, String key, int fallback, net.puffish.skillsmod.api.json.JsonElement from,
            List<Problem> problems) {
        if (!json.has(key)) {
            return fallback;
        }
        try {
            return json.get(key).getAsInt();
        } catch (RuntimeException e) {
            problems.add(Problem.message(from.getPath() + ": " + key + " must be a number"));
            return fallback;
        }
    }

    private static void links(JsonArray array, boolean bidirectional, List<Link> out, Map<String, Skill> skills,
            net.puffish.skillsmod.api.json.JsonElement from, List<Problem> problems) {
        for (JsonElement e : array) {
            if (!e.isJsonArray() || e.getAsJsonArray().size() != 2) {
                problems.add(Problem.message(from.getPath() + ": a connection must be a pair of skill ids, got " + e));
                continue;
            }
            String a = e.getAsJsonArray().get(0).getAsString();
            String b = e.getAsJsonArray().get(1).getAsString();
            if (!skills.containsKey(a) || !skills.containsKey(b)) {
                problems.add(Problem.message(from.getPath() + ": connection " + a + " - " + b + " names an unknown skill"));
                continue;
            }
            out.add(new Link(a, b, bidirectional));
        }
    }

    /** Releases the category; a disposed config is no longer loaded. */
    public void dispose(DisposeContext context) {
        // In this stub, dispose only sets a flag and ignores the context. The mod's own dispose
        // passes the context on, so that the category's rewards and experience sources release
        // themselves.
        disposed = true;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public class_2960 id() {
        return id;
    }

    public int index() {
        return index;
    }

    public String title() {
        return title;
    }

    public int startingPoints() {
        return startingPoints;
    }

    public Map<String, Definition> definitions() {
        return definitions;
    }

    public Map<String, Skill> skills() {
        return skills;
    }

    public Optional<Experience> experience() {
        return experience;
    }

    /** Skills a normal link lets follow the given one. */
    public Set<String> followers(String skill) {
        Set<String> out = new LinkedHashSet<>();
        for (Link link : normal) {
            if (link.from().equals(skill)) out.add(link.to());
            if (link.bidirectional() && link.to().equals(skill)) out.add(link.from());
        }
        return out;
    }

    /** Skills an exclusive link shuts out once the given one is unlocked. */
    public Set<String> excluded(String skill) {
        Set<String> out = new LinkedHashSet<>();
        for (Link link : exclusive) {
            if (link.from().equals(skill)) out.add(link.to());
            if (link.bidirectional() && link.to().equals(skill)) out.add(link.from());
        }
        return out;
    }

    @Override
    public String toString() {
        return "category " + id + " (" + skills.size() + " skills)";
    }
}
