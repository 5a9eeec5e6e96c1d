// Stand-in for Minecraft's RegistryEntry (intermediary class_6880): a holder of a registry value, with its key and tags.
package net.minecraft;

import java.util.Optional;

public interface class_6880<T> {

    /** value() */
    T comp_349();

    /** isIn(tag) */
    boolean method_40220(class_6862<T> tag);

    /** matchesKey */
    boolean method_40225(class_5321<T> key);

    /** matchesId */
    boolean method_40226(class_2960 id);

    /** getKey */
    Optional<class_5321<T>> method_40230();

    /** RegistryEntry.Reference: the one holder a registry keeps per key; bound to its value on registration. */
    final class class_6883<T> implements class_6880<T> {
        private final class_2378<T> owner;
        private final class_5321<T> key;
        private T value;

        public class_6883(class_2378<T> owner, class_5321<T> key) {
            this.owner = owner;
            this.key = key;
        }

        /** Binds the value (done by the registry when the key is registered). */
        public void bind(T value) {
            this.value = value;
        }

        public boolean isBound() {
            return value != null;
        }

        /** registryKey */
        public class_5321<T> method_40237() {
            return key;
        }

        @Override
        public T comp_349() {
            if (value == null) {
                throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry " + owner);
            }
            return value;
        }

        @Override
        public boolean method_40220(class_6862<T> tag) {
            return owner.isInTag(this, tag);
        }

        @Override
        public boolean method_40225(class_5321<T> key) {
            return this.key.equals(key);
        }

        @Override
        public boolean method_40226(class_2960 id) {
            return key.method_29177().equals(id);
        }

        @Override
        public Optional<class_5321<T>> method_40230() {
            return Optional.of(key);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
