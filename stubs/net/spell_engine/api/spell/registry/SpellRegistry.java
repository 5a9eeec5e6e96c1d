// Stand-in for Spell Engine's SpellRegistry: the registry of spells (key minecraft:spell), filled from data/<ns>/spell/ on each data load.
package net.spell_engine.api.spell.registry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2385;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7871;
import net.minecraft.class_7923;
import net.spell_engine.api.spell.Spell;
import net.spell_power.api.SpellSchool;
import net.spell_power.api.SpellSchools;

public final class SpellRegistry {
    public static final class_5321<class_2378<Spell>> KEY = class_5321.ofRegistry(class_2960.method_60656("spell"));

    /** Reads spell files: a school is written as its id. */
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(SpellSchool.class, new SchoolAdapter()).create();

    private static final Registry REGISTRY = new Registry();

    static {
        class_2378.method_10230(class_7923.field_41167, KEY.method_29177(), REGISTRY);
    }

    private SpellRegistry() {
    }

    /**
     * Ignores the world and always returns the one global registry, unlike Spell Engine, which
     * looks the spell registry up in the world's registry manager.
     */
    public static class_2378<Spell> from(class_1937 world) {
        return REGISTRY;
    }

    /**
     * The world is ignored here too; every caller streams the same global entries.
     */
    public static Stream<class_6880.class_6883<Spell>> stream(class_1937 world) {
        return REGISTRY.streamEntries();
    }

    /**
     * Replaces the spells with those of {@code data/<ns>/spell/<path>.json} in the resources; spell tags are
     * then read from {@code data/<ns>/tags/spell/<path>.json} of the same resources.
     */
    public static void load(class_3300 manager) {
        class_2385.Simple<Spell> fresh = new class_2385.Simple<>(KEY);
        fresh.setTagReader(tagId -> {
            List<JsonObject> files = new ArrayList<>();
            class_2960 file = class_2960.method_60655(tagId.method_12836(), "tags/spell/" + tagId.method_12832() + ".json");
            for (class_3298 resource : manager.method_14489(file)) {
                try (Reader reader = resource.method_43039()) {
                    files.add(JsonParser.parseReader(reader).getAsJsonObject());
                } catch (IOException | RuntimeException e) {
                    System.err.println("[spell_engine] Cannot read spell tag " + resource + ": " + e);
                }
            }
            return files;
        });
        Map<class_2960, class_3298> found = manager.method_14488("spell", id -> id.method_12832().endsWith(".json"));
        for (Map.Entry<class_2960, class_3298> entry : found.entrySet()) {
            String path = entry.getKey().method_12832();
            class_2960 id = class_2960.method_60655(entry.getKey().method_12836(),
                    path.substring("spell/".length(), path.length() - ".json".length()));
            try (Reader reader = entry.getValue().method_43039()) {
                Spell spell = GSON.fromJson(reader, Spell.class);
                if (spell != null) {
                    fresh.add(class_5321.method_29179(KEY, id), spell);
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("[spell_engine] Cannot read spell " + id + ": " + e);
            }
        }
        REGISTRY.current = fresh;
        System.out.println("[spell_engine] Loaded " + fresh.size() + " spells");
    }

    /** The one registry object the game sees; its content is swapped on each load. */
    private static final class Registry implements class_2385<Spell> {
        private volatile class_2385.Simple<Spell> current = new class_2385.Simple<>(KEY);

        @Override
        public class_6880.class_6883<Spell> add(class_5321<Spell> key, Spell value) {
            return current.add(key, value);
        }

        @Override
        public class_7871<Spell> method_46769() {
            return current.method_46769();
        }

        @Override
        public void freeze() {
        }

        @Override
        public boolean isFrozen() {
            return false;
        }

        @Override
        public class_5321<? extends class_2378<Spell>> getKey() {
            return KEY;
        }

        @Override
        public class_2960 method_10221(Spell value) {
            return current.method_10221(value);
        }

        @Override
        public Spell method_10223(class_2960 id) {
            return current.method_10223(id);
        }

        @Override
        public Optional<Spell> method_17966(class_2960 id) {
            return current.method_17966(id);
        }

        @Override
        public Optional<class_6880.class_6883<Spell>> method_55841(class_2960 id) {
            return current.method_55841(id);
        }

        @Override
        public Optional<class_6880.class_6883<Spell>> getEntry(class_5321<Spell> key) {
            return current.getEntry(key);
        }

        @Override
        public Optional<class_6880.class_6883<Spell>> getEntry(Spell value) {
            return current.getEntry(value);
        }

        @Override
        public Optional<class_5321<Spell>> getEntryKey(Spell value) {
            return current.getEntryKey(value);
        }

        @Override
        public Set<class_2960> getIds() {
            return current.getIds();
        }

        @Override
        public Stream<class_6880.class_6883<Spell>> streamEntries() {
            return current.streamEntries();
        }

        @Override
        public int size() {
            return current.size();
        }

        @Override
        public boolean isInTag(class_6880<Spell> entry, class_6862<Spell> tag) {
            return current.isInTag(entry, tag);
        }

        @Override
        public Set<class_6880.class_6883<Spell>> getTag(class_6862<Spell> tag) {
            return current.getTag(tag);
        }

        @Override
        public void clearTags() {
            current.clearTags();
        }

        @Override
        public Iterator<Spell> iterator() {
            return current.iterator();
        }

        @Override
        public String toString() {
            return "Registry[" + KEY.method_29177() + "]";
        }
    }

    private static final class SchoolAdapter extends TypeAdapter<SpellSchool> {
        @Override
        public void write(JsonWriter out, SpellSchool school) throws IOException {
            if (school == null) {
                out.nullValue();
            } else {
                out.value(school.id.toString());
            }
        }

        @Override
        public SpellSchool read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String id = in.nextString();
            SpellSchool school = SpellSchools.getSchool(id);
            if (school == null) {
                System.err.println("[spell_engine] Unknown spell school " + id);
            }
            return school;
        }
    }
}
