// Stand-in for Minecraft's Registry (intermediary class_2378): entries by id and key, holders, and tags read from data files.
package net.minecraft;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public interface class_2378<T> extends Iterable<T> {

    /** The key of this registry (an entry of the root registry). */
    class_5321<? extends class_2378<T>> getKey();

    /** getId: the id of a registered value, or null. */
    class_2960 method_10221(T value);

    /** get(Identifier): the value, or null when nothing is registered under the id. */
    T method_10223(class_2960 id);

    /** getOrEmpty(Identifier) */
    Optional<T> method_17966(class_2960 id);

    /** getEntry(Identifier): the bound holder of the id. */
    Optional<class_6880.class_6883<T>> method_55841(class_2960 id);

    Optional<class_6880.class_6883<T>> getEntry(class_5321<T> key);

    /** The holder of a registered value. */
    Optional<class_6880.class_6883<T>> getEntry(T value);

    Optional<class_5321<T>> getEntryKey(T value);

    Set<class_2960> getIds();

    Stream<class_6880.class_6883<T>> streamEntries();

    int size();

    /** Whether the entry is in the tag; the tag is read from the data files on first use. */
    boolean isInTag(class_6880<T> entry, class_6862<T> tag);

    /** The entries of a tag (resolving #tag references), read from the data files on first use. */
    Set<class_6880.class_6883<T>> getTag(class_6862<T> tag);

    /** Drops the loaded tags so they are read again (a data reload). */
    void clearTags();

    /** Registry.register(registry, id, entry): registers and returns the entry. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T method_10230(class_2378<? super T> registry, class_2960 id, T entry) {
        class_2385 mutable = (class_2385) registry;
        mutable.add(class_5321.method_29179((class_5321) registry.getKey(), id), entry);
        return entry;
    }

    /** Registry.registerReference(registry, id, entry): registers and returns the holder. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> class_6880.class_6883<T> method_47985(class_2378<T> registry, class_2960 id, T entry) {
        class_2385<T> mutable = (class_2385<T>) registry;
        return mutable.add(class_5321.method_29179(registry.getKey(), id), entry);
    }
}
