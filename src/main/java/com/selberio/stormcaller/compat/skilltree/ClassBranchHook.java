/*
 * Splices Stormcaller's skill nodes into the class_skills and weapon_skills categories of the
 * skill_tree_rpgs namespace while the skills mod reads its categories. onLoadStart resets three
 * static flags, filterOwnTab records that the stormcaller category list was read, and
 * afterReadCategory intercepts the two target tabs. For each target tab, the tab's JSON files are
 * re-read and copied, layout-driven definitions, prefixed nodes and bidirectional links are added,
 * and the result is parsed again into a CategoryConfig that replaces the original. Any failure
 * leaves the original result untouched. The class tab must be read after onLoadStart and before
 * the stormcaller list is filtered, or the own tab is used instead.
 */
package com.selberio.stormcaller.compat.skilltree;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.platform.Services;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.server.MinecraftServer;
import net.puffish.skillsmod.api.config.ConfigContext;
import net.puffish.skillsmod.api.json.JsonPath;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;
import net.puffish.skillsmod.config.CategoryConfig;
import net.puffish.skillsmod.config.reader.ConfigReader;
import net.puffish.skillsmod.config.reader.PackConfigReader;
import net.puffish.skillsmod.util.DisposeContext;

/** Adds the Stormcaller nodes to the Class Skills and Weapon Skills categories of skill_tree_rpgs while they are
 *  read; the platform hook hands in the call and its arguments. */
public final class ClassBranchHook {

    public static final String SKILL_TREE_NAMESPACE = "skill_tree_rpgs";
    public static final String CLASS_TAB = "class_skills";
    public static final String WEAPON_TAB = "weapon_skills";
    public static final String PREFIX = "stormcaller_";
    /**
     * Weapon node ids carry this longer prefix, so a weapon layout node "root" becomes
     * "stormcaller_weapon_lightning_root" and cannot clash with class nodes, which become
     * "stormcaller_root".
     */
    public static final String WEAPON_PREFIX = PREFIX + "weapon_lightning_";

    /**
     * Both layout files are loaded through the resource manager in this mod's namespace; the class
     * layout supplies placement and links, and the weapon layout also supplies its own
     * definitions.
     */
    private static final class_2960 LAYOUT = Stormcaller.id("stormcaller_skill_tree/class_branch.json");
    private static final class_2960 WEAPON_LAYOUT = Stormcaller.id("stormcaller_skill_tree/weapon_branch.json");

    /**
     * Set only by onLoadStart and never cleared in this class; without it neither hook extends a
     * tab, because the other two flags may still hold values from an earlier load.
     */
    private static boolean loading;
    /**
     * True only after the class tab was successfully replaced; filterOwnTab uses it to decide
     * whether the own tab is redundant.
     */
    private static boolean injected;
    /**
     * Records that the stormcaller category list was already filtered, which fixes whether the own
     * tab stays before the class tab is seen.
     */
    private static boolean ownTabRead;

    private ClassBranchHook() {}

    /** A fresh load starts: forget the previous one and arm the injection. */
    public static void onLoadStart() {
        loading = true;
        injected = false;
        ownTabRead = false;
    }

    /** Hides the own tab from the category list once the Class Skills tab carries the nodes. No-op for other
     *  namespaces. */
    public static List<String> filterOwnTab(String namespace, List<String> ids) {
        if (!"stormcaller".equals(namespace)) return ids;
        // Marked even when nothing is removed, so a class tab read afterwards is left alone and
        // the nodes never show up twice.
        ownTabRead = true;
        if (!injected || !ids.contains(SkillTab.STORMCALLER_CATEGORY.method_12832())) return ids;
        // Removal works on a copy, so the caller's list is not modified.
        List<String> out = new ArrayList<>(ids);
        out.remove(SkillTab.STORMCALLER_CATEGORY.method_12832());
        return out;
    }

    /** After a category is read: extends the Class Skills or Weapon Skills tab of skill_tree_rpgs when the variant
     *  choice allows it. Elsewhere passes the result through. */
    public static Result<CategoryConfig, Problem> afterReadCategory(
            ConfigReader reader, class_3300 resources,
            String namespace, String id, int position, ConfigContext context,
            Result<CategoryConfig, Problem> original) {
        // Routing: only the two named tabs of skill_tree_rpgs are touched; every other category
        // returns its original result unchanged.
        if (!SKILL_TREE_NAMESPACE.equals(namespace)) return original;
        if (WEAPON_TAB.equals(id)) return afterWeaponTab(reader, resources, namespace, id, position, context, original);
        if (!CLASS_TAB.equals(id)) return original;

        SkillTreeVariant.Choice choice = SkillTreeVariant.choose();
        if (!choice.classTree()) {
            Stormcaller.LOGGER.info("Stormcaller skills: own tab ({}).", choice.reason());
            return original;
        }
        if (!loading) {
            Stormcaller.LOGGER.warn("Stormcaller skills: start of the load not seen, using the own tab.");
            return original;
        }
        // A tab that failed to read on its own keeps its own problem as the result, rather than
        // the failure of a second read.
        if (original.getSuccess().isEmpty()) {
            Stormcaller.LOGGER.warn("Stormcaller skills: {}:{} failed to load on its own, left untouched, using the "
                    + "own tab.", namespace, id);
            return original;
        }
        // Here filterOwnTab already ran while injected was false and kept the own tab, so
        // injecting now would list the nodes in two tabs.
        if (ownTabRead) {
            Stormcaller.LOGGER.warn("Stormcaller skills: the own tab was read before {}:{}, using the own tab.",
                    namespace, id);
            return original;
        }

        try {
            long start = System.nanoTime();
            Extended extended = extend(reader, resources, namespace, id, position, context, choice);
            if (extended.result().getSuccess().isPresent()) {
                // The original is disposed only once the rebuilt category parsed successfully; on
                // failure it is returned as it was.
                dispose(original.getSuccess().get());
                // Lets a later filterOwnTab call drop the own tab from the stormcaller list.
                injected = true;
                Stormcaller.LOGGER.info("Stormcaller skills: Class Skills tab of Skill Tree ({}), {} ({} ms).",
                        choice.reason(), extended.description(), (System.nanoTime() - start) / 1_000_000);
                return extended.result();
            }
            Stormcaller.LOGGER.warn("Stormcaller skills could not be added to {}:{}, using the own tab instead: {}",
                    namespace, id, extended.result().getFailure().map(Object::toString).orElse("?"));
        } catch (Exception e) {
            Stormcaller.LOGGER.warn("Stormcaller skills could not be added to {}:{}, using the own tab instead: {}",
                    namespace, id, e.toString());
        }
        return original;
    }

    /** Adds the Lightning Bolt nodes to the Weapon Skills tab when the weapon choice is on; on any failure the tab
     *  loads as it was read. */
    private static Result<CategoryConfig, Problem> afterWeaponTab(
            ConfigReader reader, class_3300 resources,
            String namespace, String id, int index, ConfigContext context,
            Result<CategoryConfig, Problem> original) {
        SkillTreeVariant.WeaponChoice choice = SkillTreeVariant.weapon();
        if (!choice.on()) {
            Stormcaller.LOGGER.info("Stormcaller skills: no Lightning Bolt nodes in Weapon Skills ({}).",
                    choice.reason());
            return original;
        }
        // Unlike the class tab, this path has no ownTabRead check and never sets injected, because
        // weapon nodes do not replace the own tab.
        if (!loading || original.getSuccess().isEmpty()) {
            Stormcaller.LOGGER.warn("Stormcaller skills: {}:{} not extended ({}).", namespace, id,
                    loading ? "it failed to load on its own" : "start of the load not seen");
            return original;
        }
        try {
            long start = System.nanoTime();
            Extended extended = extendWeapon(reader, resources, namespace, id, index, context);
            if (extended.result().getSuccess().isPresent()) {
                dispose(original.getSuccess().get());
                Stormcaller.LOGGER.info("Stormcaller skills: Lightning Bolt nodes in {} ({} ms): {}.",
                        choice.reason(), (System.nanoTime() - start) / 1_000_000, extended.description());
                return extended.result();
            }
            Stormcaller.LOGGER.warn("Stormcaller skills: Lightning Bolt nodes could not be added to {}:{}, it loads "
                    + "without them: {}", namespace, id,
                    extended.result().getFailure().map(Object::toString).orElse("?"));
        } catch (Exception e) {
            Stormcaller.LOGGER.warn("Stormcaller skills: Lightning Bolt nodes could not be added to {}:{}, it loads "
                    + "without them: {}", namespace, id, e.toString());
        }
        return original;
    }

    /** Parses the Weapon Skills tab anew with the Lightning Bolt nodes of the weapon layout added. */
    private static Extended extendWeapon(ConfigReader reader, class_3300 resources,
            String namespace, String id, int index, ConfigContext context) throws Exception {
        // category.json is used unchanged; the other three files are deep-copied so edits never
        // reach the objects the reader returned.
        JsonObject general = read(reader, id, "category.json");
        JsonObject definitions = read(reader, id, "definitions.json").deepCopy();
        JsonObject skills = read(reader, id, "skills.json").deepCopy();
        JsonElement connectionsElement = reader.read(Path.of("categories", id, "connections.json"))
                .getSuccess().orElseThrow().getJson();
        // Links are added into named groups of an object, so the list form of connections.json is
        // rejected and the tab keeps its original result.
        if (!connectionsElement.isJsonObject()) {
            throw new IllegalStateException("connections.json has the old list form");
        }
        JsonObject connections = connectionsElement.getAsJsonObject().deepCopy();

        WeaponBranchLayout.Settings settings = WeaponBranchLayout.parse(readJson(resources, WEAPON_LAYOUT));
        // place works out a position for each layout node from the tab's existing nodes and links.
        WeaponBranchLayout.Placement placement = WeaponBranchLayout.place(skills, connections, settings);

        // Layout definitions are added under their own keys; any key already in the tab aborts the
        // whole extension instead of overwriting.
        for (Map.Entry<String, JsonElement> e : settings.definitions().entrySet()) {
            if (definitions.has(e.getKey())) {
                throw new IllegalStateException("definition id " + e.getKey() + " is already used in "
                        + namespace + ":" + id);
            }
            definitions.add(e.getKey(), e.getValue().deepCopy());
        }
        // Each placed node is written as {definition, x, y} with x and y taken from the int pair,
        // e.g. {3, -2} gives x 3 and y -2, and only the node named "root" is flagged as a root.
        for (Map.Entry<String, int[]> e : placement.positions().entrySet()) {
            String skillId = WEAPON_PREFIX + e.getKey();
            if (skills.has(skillId)) {
                throw new IllegalStateException("node id " + skillId + " is already used in " + namespace + ":" + id);
            }
            String definition = settings.nodes().get(e.getKey());
            // The check runs against the merged definitions, so a node may use a definition of the
            // tab itself or one added from the layout.
            if (!definitions.has(definition)) {
                throw new IllegalStateException("node " + e.getKey() + " uses the unknown definition "
                        + definition);
            }
            JsonObject out = new JsonObject();
            out.addProperty("definition", definition);
            out.addProperty("x", e.getValue()[0]);
            out.addProperty("y", e.getValue()[1]);
            if ("root".equals(e.getKey())) out.addProperty("root", true);
            skills.add(skillId, out);
        }
        addLinks(connections, "normal", settings.normal(), WEAPON_PREFIX);
        addLinks(connections, "exclusive", settings.exclusive(), WEAPON_PREFIX);

        // The virtual paths, marked "(+stormcaller)", make parse problems name the edited file.
        String base = namespace + ":puffish_skills/categories/" + id + "/";
        // Parsing uses the same id and position as the original read, so the new category takes
        // the original's place.
        Result<CategoryConfig, Problem> result = CategoryConfig.parse(class_2960.method_60655(namespace, id), index,
                wrap(general, base + "category.json"),
                wrap(definitions, base + "definitions.json (+stormcaller)"),
                wrap(skills, base + "skills.json (+stormcaller)"),
                wrap(connections, base + "connections.json (+stormcaller)"),
                optional(reader, id, "experience.json"),
                optional(reader, id, "exchange.json"),
                context);
        return new Extended(result, placement.description());
    }

    private record Extended(Result<CategoryConfig, Problem> result, String description) {}

    /**
     * Dispose runs only when a current server exists and its method_3760 returns non-null;
     * otherwise the superseded category is dropped without it.
     */
    private static void dispose(CategoryConfig category) {
        MinecraftServer server = Services.PLATFORM.currentServer();
        if (server != null && server.method_3760() != null) {
            category.dispose(new DisposeContext(server));
        }
    }

    private static Extended extend(ConfigReader reader, class_3300 resources,
            String namespace, String id, int index, ConfigContext context,
            SkillTreeVariant.Choice choice) throws Exception {
        JsonObject general = read(reader, id, "category.json");
        JsonObject definitions = read(reader, id, "definitions.json").deepCopy();
        JsonObject skills = read(reader, id, "skills.json").deepCopy();
        JsonElement connectionsElement = reader.read(Path.of("categories", id, "connections.json"))
                .getSuccess().orElseThrow().getJson();
        if (!connectionsElement.isJsonObject()) {
            throw new IllegalStateException("connections.json has the old list form");
        }
        JsonObject connections = connectionsElement.getAsJsonObject().deepCopy();

        // A second reader for the stormcaller namespace supplies the own tab's definitions and
        // nodes; either file missing aborts with a named error.
        PackConfigReader own = new PackConfigReader(resources, "stormcaller");
        JsonObject ownDefinitions = own.read(Path.of("categories", "stormcaller", "definitions.json"))
                .getSuccess().orElseThrow(() -> new IllegalStateException("definitions of the own tab missing"))
                .getJson().getAsJsonObject();
        JsonObject ownSkills = own.read(Path.of("categories", "stormcaller", "skills.json"))
                .getSuccess().orElseThrow(() -> new IllegalStateException("nodes of the own tab missing"))
                .getJson().getAsJsonObject();

        ClassBranchLayout.Settings settings = ClassBranchLayout.parse(readJson(resources, LAYOUT));
        // chooseForm picks which layout form fits the tab's existing skills; its links are used
        // further down.
        ClassBranchLayout.Form form = ClassBranchLayout.chooseForm(settings, skills);
        ClassBranchLayout.Placement placement;
        // Respacing moves existing nodes to make room; when it throws NoPlace, the gap placement
        // is used as a fallback and the result still counts as a success.
        if (choice.respace()) {
            try {
                placement = ClassBranchLayout.respace(skills, connections, settings, form);
            } catch (ClassBranchLayout.NoPlace e) {
                Stormcaller.LOGGER.info("Stormcaller skills: layout respace not possible ({}), using layout gap.",
                        e.getMessage());
                placement = ClassBranchLayout.gap(skills, connections, settings, form);
            }
        } else {
            placement = ClassBranchLayout.gap(skills, connections, settings, form);
        }
        // Moved entries overwrite the x and y of nodes already in the tab; every key is expected
        // to name an existing node, since getAsJsonObject must return one.
        for (Map.Entry<String, int[]> e : placement.moved().entrySet()) {
            JsonObject node = skills.getAsJsonObject(e.getKey());
            node.addProperty("x", e.getValue()[0]);
            node.addProperty("y", e.getValue()[1]);
        }

        // All own-tab definitions are copied over whole, and a single clashing key aborts the
        // extension.
        for (String key : ownDefinitions.keySet()) {
            if (definitions.has(key)) {
                throw new IllegalStateException("definition id " + key + " is already used in " + namespace + ":" + id);
            }
            definitions.add(key, ownDefinitions.get(key).deepCopy());
        }
        // Only nodes named by the placement are added; each must exist in the own tab with a
        // definition, and it takes only that definition, not its own position.
        for (Map.Entry<String, int[]> e : placement.ours().entrySet()) {
            String node = e.getKey();
            String skillId = PREFIX + node;
            if (skills.has(skillId)) {
                throw new IllegalStateException("node id " + skillId + " is already used in " + namespace + ":" + id);
            }
            JsonObject ownSkill = ownSkills.has(node) ? ownSkills.getAsJsonObject(node) : null;
            if (ownSkill == null || !ownSkill.has("definition")) {
                throw new IllegalStateException("node " + node + " of the layout is not in the own tab");
            }
            JsonObject out = new JsonObject();
            out.addProperty("definition", ownSkill.get("definition").getAsString());
            out.addProperty("x", e.getValue()[0]);
            out.addProperty("y", e.getValue()[1]);
            if ("root".equals(node)) out.addProperty("root", true);
            skills.add(skillId, out);
        }

        addLinks(connections, "normal", form.normal(), PREFIX);
        addLinks(connections, "exclusive", form.exclusive(), PREFIX);

        // the virtual resource path lets config reader messages name the source
        String base = namespace + ":puffish_skills/categories/" + id + "/";
        Optional<net.puffish.skillsmod.api.json.JsonElement> experience = optional(reader, id, "experience.json");
        Optional<net.puffish.skillsmod.api.json.JsonElement> exchange = optional(reader, id, "exchange.json");
        Result<CategoryConfig, Problem> result = CategoryConfig.parse(class_2960.method_60655(namespace, id), index,
                wrap(general, base + "category.json"),
                wrap(definitions, base + "definitions.json (+stormcaller)"),
                wrap(skills, base + "skills.json (+stormcaller)"),
                wrap(connections, base + "connections.json (+stormcaller)"),
                experience, exchange, context);
        return new Extended(result, placement.description());
    }

    /**
     * A missing file or a non-object top level throws, which the caller turns into keeping the
     * original tab.
     */
    private static JsonObject read(ConfigReader reader, String id, String file) {
        return reader.read(Path.of("categories", id, file)).getSuccess()
                .orElseThrow(() -> new IllegalStateException(file + " cannot be read"))
                .getJson().getAsJsonObject();
    }

    /**
     * An absent file gives an empty Optional, but a file that exists and cannot be read throws
     * rather than being skipped.
     */
    private static Optional<net.puffish.skillsmod.api.json.JsonElement> optional(ConfigReader reader, String id,
            String file) {
        Path path = Path.of("categories", id, file);
        return reader.exists(path)
                ? Optional.of(reader.read(path).getSuccess().orElseThrow())
                : Optional.empty();
    }

    /**
     * method_14486 yields an Optional resource, and try-with-resources closes the reader even if
     * parsing fails.
     */
    private static JsonObject readJson(class_3300 resources, class_2960 file) throws Exception {
        class_3298 resource = resources.method_14486(file)
                .orElseThrow(() -> new IllegalStateException(file + " missing"));
        try (Reader in = resource.method_43039()) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /**
     * Existing groups and their bidirectional arrays are appended to in place; absent ones are
     * created. With prefix "stormcaller_", the pair {"a", "b"} becomes ["stormcaller_a",
     * "stormcaller_b"].
     */
    private static void addLinks(JsonObject connections, String group, List<String[]> pairs, String prefix) {
        JsonObject g = connections.has(group) ? connections.getAsJsonObject(group) : new JsonObject();
        JsonArray list = g.has("bidirectional") ? g.getAsJsonArray("bidirectional") : new JsonArray();
        for (String[] pair : pairs) {
            JsonArray a = new JsonArray();
            a.add(prefix + pair[0]);
            a.add(prefix + pair[1]);
            list.add(a);
        }
        // Re-adding is a no-op for an existing array or group but is needed to attach newly
        // created ones.
        g.add("bidirectional", list);
        connections.add(group, g);
    }

    /**
     * The edited Gson tree is serialized and parsed again into the skills mod's own JsonElement,
     * carrying the given name as its path so errors point at the right file.
     */
    private static net.puffish.skillsmod.api.json.JsonElement wrap(JsonObject json, String name) {
        return net.puffish.skillsmod.api.json.JsonElement.parseString(json.toString(), JsonPath.create(name))
                .getSuccess().orElseThrow();
    }

}
