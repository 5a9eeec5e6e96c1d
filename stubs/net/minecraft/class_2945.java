// Stand-in for Minecraft's DataTracker (intermediary class_2945): an entity's tracked values by id.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_2945 {
    private static final Map<Class<?>, Integer> LAST_IDS = new HashMap<>();

    private final class_9221 owner;
    private final Entry<?>[] entries;

    /** One tracked value. */
    public static final class Entry<T> {
        private final class_2940<T> data;
        private T value;

        Entry(class_2940<T> data, T value) {
            this.data = data;
            this.value = value;
        }

        public class_2940<T> data() {
            return data;
        }

        public T value() {
            return value;
        }
    }

    class_2945(class_9221 owner, Entry<?>[] entries) {
        this.owner = owner;
        this.entries = entries;
    }

    /** registerData: a new id for the class, after every id its superclasses use. */
    public static <T> class_2940<T> method_12791(Class<? extends class_9221> entityClass, class_2941<T> dataHandler) {
        synchronized (LAST_IDS) {
            int id;
            if (LAST_IDS.containsKey(entityClass)) {
                id = LAST_IDS.get(entityClass) + 1;
            } else {
                int parent = -1;
                for (Class<?> c = entityClass.getSuperclass(); c != null; c = c.getSuperclass()) {
                    Integer last = LAST_IDS.get(c);
                    if (last != null) {
                        parent = last;
                        break;
                    }
                }
                id = parent + 1;
            }
            LAST_IDS.put(entityClass, id);
            return new class_2940<>(id, dataHandler);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> Entry<T> getEntry(class_2940<T> data) {
        if (data.id() < 0 || data.id() >= entries.length || entries[data.id()] == null) {
            throw new IllegalArgumentException("Tracked data " + data.id() + " was not added to this tracker");
        }
        return (Entry<T>) entries[data.id()];
    }

    /** get */
    public <T> T method_12789(class_2940<T> data) {
        return getEntry(data).value;
    }

    /** set */
    public <T> void method_12778(class_2940<T> data, T value) {
        Entry<T> entry = getEntry(data);
        if (!java.util.Objects.equals(entry.value, value)) {
            entry.value = data.dataType().copy(value);
            owner.onTrackedDataSet(data);
        }
    }

    /** Stand-in for DataTracker.Builder: collects the initial values an entity tracks. */
    public static class class_9222 {
        private final class_9221 owner;
        private final List<Entry<?>> entries = new ArrayList<>();

        public class_9222(class_9221 owner) {
            this.owner = owner;
        }

        /** add */
        public <T> class_9222 method_56912(class_2940<T> data, T value) {
            while (entries.size() <= data.id()) {
                entries.add(null);
            }
            if (entries.get(data.id()) != null) {
                throw new IllegalArgumentException("Duplicate id value for " + data.id() + "!");
            }
            entries.set(data.id(), new Entry<>(data, value));
            return this;
        }

        /**
         * The game's build throws when an id up to the highest is left unset; here the gap stays
         * null and only fails later in getEntry.
         */
        public class_2945 build() {
            return new class_2945(owner, entries.toArray(new Entry<?>[0]));
        }
    }
}
