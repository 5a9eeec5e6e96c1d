// Stand-in for Minecraft's MutableRegistry (intermediary class_2385): a registry that takes new entries until frozen.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

public interface class_2385<T> extends class_2378<T> {

    /** Registers the value under the key and returns its (now bound) holder. */
    class_6880.class_6883<T> add(class_5321<T> key, T value);

    /** createMutableEntryLookup: looks up holders by key, creating an unbound one for a key not registered yet. */
    class_7871<T> method_46769();

    /** After this, add throws. */
    void freeze();

    boolean isFrozen();

    /** The plain registry: insertion-ordered, one holder per key, tags read from data files. */
    class Simple<T> implements class_2385<T> {
        private final class_5321<? extends class_2378<T>> key;
        private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
        private final Map<T, class_6880.class_6883<T>> byValue = new IdentityHashMap<>();
        private final Map<class_2960, Set<class_6880.class_6883<T>>> tags = new HashMap<>();
        private Function<class_2960, List<JsonObject>> tagReader = this::readTagFilesFromClassPath;
        private boolean frozen;

        public Simple(class_5321<? extends class_2378<T>> key) {
            this.key = key;
        }

        @Override
        public class_5321<? extends class_2378<T>> getKey() {
            return key;
        }

        @SuppressWarnings("unchecked")
        private class_5321<T> keyOf(class_2960 id) {
            return class_5321.method_29179((class_5321<class_2378<T>>) key, id);
        }

        @Override
        public synchronized class_6880.class_6883<T> add(class_5321<T> entryKey, T value) {
            if (frozen) {
                throw new IllegalStateException("Registry is already frozen (trying to add key " + entryKey + ")");
            }
            if (value == null) {
                throw new IllegalArgumentException("Null value for " + entryKey);
            }
            class_2960 id = entryKey.method_29177();
            class_6880.class_6883<T> ref = byId.get(id);
            if (ref != null && ref.isBound()) {
                throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key.method_29177());
            }
            if (byValue.containsKey(value)) {
                throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.method_29177());
            }
            if (ref == null) {
                ref = new class_6880.class_6883<>(this, entryKey);
                byId.put(id, ref);
            }
            ref.bind(value);
            byValue.put(value, ref);
            return ref;
        }

        @Override
        public class_7871<T> method_46769() {
            return lookupKey -> {
                synchronized (this) {
                    class_6880.class_6883<T> ref = byId.get(lookupKey.method_29177());
                    if (ref == null) {
                        // A holder for a key registered later; add binds this same holder.
                        ref = new class_6880.class_6883<>(this, lookupKey);
                        byId.put(lookupKey.method_29177(), ref);
                    }
                    return Optional.of(ref);
                }
            };
        }

        /**
         * Only sets the flag. Minecraft's SimpleRegistry.freeze also throws when holders made by
         * the entry lookup were never bound; here such holders stay unbound and are not reported.
         */
        @Override
        public synchronized void freeze() {
            frozen = true;
        }

        @Override
        public synchronized boolean isFrozen() {
            return frozen;
        }

        @Override
        public synchronized class_2960 method_10221(T value) {
            class_6880.class_6883<T> ref = byValue.get(value);
            return ref == null ? null : ref.method_40237().method_29177();
        }

        @Override
        public synchronized T method_10223(class_2960 id) {
            class_6880.class_6883<T> ref = id == null ? null : byId.get(id);
            return ref != null && ref.isBound() ? ref.comp_349() : null;
        }

        @Override
        public Optional<T> method_17966(class_2960 id) {
            return method_55841(id).map(class_6880.class_6883::comp_349);
        }

        @Override
        public synchronized Optional<class_6880.class_6883<T>> method_55841(class_2960 id) {
            class_6880.class_6883<T> ref = id == null ? null : byId.get(id);
            return ref != null && ref.isBound() ? Optional.of(ref) : Optional.empty();
        }

        @Override
        public Optional<class_6880.class_6883<T>> getEntry(class_5321<T> entryKey) {
            return method_55841(entryKey.method_29177());
        }

        @Override
        public synchronized Optional<class_6880.class_6883<T>> getEntry(T value) {
            return Optional.ofNullable(byValue.get(value));
        }

        @Override
        public Optional<class_5321<T>> getEntryKey(T value) {
            return getEntry(value).map(class_6880.class_6883::method_40237);
        }

        @Override
        public synchronized Set<class_2960> getIds() {
            Set<class_2960> ids = new LinkedHashSet<>();
            byId.forEach((id, ref) -> {
                if (ref.isBound()) {
                    ids.add(id);
                }
            });
            return Collections.unmodifiableSet(ids);
        }

        @Override
        public synchronized Stream<class_6880.class_6883<T>> streamEntries() {
            return new ArrayList<>(byId.values()).stream().filter(class_6880.class_6883::isBound);
        }

        @Override
        public int size() {
            return getIds().size();
        }

        @Override
        public Iterator<T> iterator() {
            return streamEntries().map(class_6880.class_6883::comp_349).iterator();
        }

        @Override
        public boolean isInTag(class_6880<T> entry, class_6862<T> tag) {
            if (!tag.registry().method_29177().equals(key.method_29177())) {
                return false;
            }
            return getTag(tag).contains(entry);
        }

        @Override
        public synchronized Set<class_6880.class_6883<T>> getTag(class_6862<T> tag) {
            return Collections.unmodifiableSet(resolveTag(tag.id(), new HashSet<>()));
        }

        @Override
        public synchronized void clearTags() {
            tags.clear();
        }

        /** Replaces where tag files come from (default: the class path); the function gets a tag id and returns its JSON files. */
        public synchronized void setTagReader(Function<class_2960, List<JsonObject>> reader) {
            this.tagReader = reader;
            tags.clear();
        }

        /** Folder of this registry's tags: data/<ns>/tags/<registry path>/ (with the registry's namespace first if not minecraft). */
        public String tagFolder() {
            class_2960 id = key.method_29177();
            return id.method_12836().equals(class_2960.DEFAULT_NAMESPACE) ? id.method_12832()
                    : id.method_12836() + "/" + id.method_12832();
        }

        private Set<class_6880.class_6883<T>> resolveTag(class_2960 tagId, Set<class_2960> visiting) {
            Set<class_6880.class_6883<T>> cached = tags.get(tagId);
            if (cached != null) {
                return cached;
            }
            if (!visiting.add(tagId)) {
                throw new IllegalStateException("Tag cycle at #" + tagId + " in registry " + key.method_29177());
            }
            Set<class_6880.class_6883<T>> members = new LinkedHashSet<>();
            for (JsonObject file : tagReader.apply(tagId)) {
                if (file.has("replace") && file.get("replace").getAsBoolean()) {
                    members.clear();
                }
                JsonArray values = file.has("values") ? file.getAsJsonArray("values") : new JsonArray();
                for (JsonElement value : values) {
                    // The object form's "required" flag is never read, so an unknown id is dropped
                    // either way. Minecraft's tag loader instead fails the tag when a required
                    // entry is missing.
                    String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                    if (entry.startsWith("#")) {
                        // A #reference to a tag with no files resolves to an empty set here.
                        // Minecraft's tag loader reports such a reference as missing and drops the
                        // tag.
                        class_2960 ref = class_2960.method_12829(entry.substring(1));
                        if (ref != null) {
                            members.addAll(resolveTag(ref, visiting));
                        }
                    } else {
                        class_2960 id = class_2960.method_12829(entry);
                        class_6880.class_6883<T> holder = id == null ? null : byId.get(id);
                        // Ids with nothing registered are left out.
                        if (holder != null) {
                            members.add(holder);
                        }
                    }
                }
            }
            visiting.remove(tagId);
            tags.put(tagId, members);
            return members;
        }

        private List<JsonObject> readTagFilesFromClassPath(class_2960 tagId) {
            String path = "data/" + tagId.method_12836() + "/tags/" + tagFolder() + "/" + tagId.method_12832() + ".json";
            List<JsonObject> files = new ArrayList<>();
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = class_2385.class.getClassLoader();
            }
            try {
                Set<String> seen = new HashSet<>();
                Enumeration<URL> urls = loader.getResources(path);
                while (urls.hasMoreElements()) {
                    URL url = urls.nextElement();
                    if (!seen.add(url.toString())) {
                        continue;
                    }
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        files.add(JsonParser.parseReader(reader).getAsJsonObject());
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read tag file " + path, e);
            }
            return files;
        }

        @Override
        public String toString() {
            return "Registry[" + key.method_29177() + "]";
        }
    }
}
