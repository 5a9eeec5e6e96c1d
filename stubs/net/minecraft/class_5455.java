// Stand-in for Minecraft's DynamicRegistryManager (intermediary class_5455): finds registries by key, here over the root registry.
package net.minecraft;

import java.util.Optional;

public interface class_5455 {

    /** getOptional(registryKey) */
    <E> Optional<class_2378<E>> method_33310(class_5321<? extends class_2378<? extends E>> key);

    /** The manager over the built-in registries (every registry held in the root registry, including ones added later). */
    static class_6890 builtIn() {
        return new class_6890() {
            @SuppressWarnings("unchecked")
            @Override
            public <E> Optional<class_2378<E>> method_33310(class_5321<? extends class_2378<? extends E>> key) {
                return Optional.ofNullable((class_2378<E>) class_7923.field_41167.method_10223(key.method_29177()));
            }
        };
    }

    /** DynamicRegistryManager.Immutable */
    interface class_6890 extends class_5455 {
    }
}
