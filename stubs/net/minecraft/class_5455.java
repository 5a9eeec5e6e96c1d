// Stand-in for Minecraft's DynamicRegistryManager (intermediary class_5455): finds registries by key, here over the root registry.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public interface class_5455 {

    /** getOptional(registryKey) */
    <E> Optional<class_2378<E>> method_33310(class_5321<? extends class_2378<? extends E>> key);

    /** The manager over the built-in registries (every registry held in the root registry, including ones added later). */
    static class_6890 builtIn() {
        return of(List.of());
    }

    /** A manager that looks in the given registries first, then in the root registry. */
    static class_6890 of(List<class_2378<?>> extra) {
        List<class_2378<?>> registries = new ArrayList<>(extra);
        return new class_6890() {
            @SuppressWarnings("unchecked")
            @Override
            public <E> Optional<class_2378<E>> method_33310(class_5321<? extends class_2378<? extends E>> key) {
                for (class_2378<?> registry : registries) {
                    if (registry.getKey().equals(key)) {
                        return Optional.of((class_2378<E>) registry);
                    }
                }
                return Optional.ofNullable((class_2378<E>) class_7923.field_41167.method_10223(key.method_29177()));
            }
        };
    }

    /** DynamicRegistryManager.Immutable */
    interface class_6890 extends class_5455 {
    }
}
