// Stand-in for Minecraft's DefaultedRegistry (intermediary class_7922): a registry that answers unknown ids with its default entry.
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {

    class_2960 getDefaultId();

    /** The plain defaulted registry: get and getId fall back to the default entry (once it is registered). */
    class Defaulted<T> extends class_2385.Simple<T> implements class_7922<T> {
        private final class_2960 defaultId;

        public Defaulted(class_5321<? extends class_2378<T>> key, class_2960 defaultId) {
            super(key);
            this.defaultId = defaultId;
        }

        @Override
        public class_2960 getDefaultId() {
            return defaultId;
        }

        @Override
        public T method_10223(class_2960 id) {
            T value = super.method_10223(id);
            return value != null ? value : super.method_10223(defaultId);
        }

        @Override
        public class_2960 method_10221(T value) {
            class_2960 id = super.method_10221(value);
            return id != null ? id : defaultId;
        }
    }
}
