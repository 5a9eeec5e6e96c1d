// Stand-in for Minecraft's RegistryKey (intermediary class_5321): a registry id plus an entry id.
package net.minecraft;

public final class class_5321<T> {
    /** Id of the root registry, the registry of registries. */
    public static final class_2960 ROOT_ID = class_2960.method_60656("root");

    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    /** RegistryKey.of(registryKey, id) */
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 value) {
        // Makes a new key on every call, while the game interns keys so equal keys are one object;
        // compare keys here with equals.
        return new class_5321<>(registry.value, value);
    }

    /** The key of a registry itself (an entry of the root registry). */
    public static <T> class_5321<class_2378<T>> ofRegistry(class_2960 registryId) {
        return new class_5321<>(ROOT_ID, registryId);
    }

    /** getValue: the entry's id. */
    public class_2960 method_29177() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5321<?> other && registry.equals(other.registry) && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return 31 * registry.hashCode() + value.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + value + "]";
    }
}
