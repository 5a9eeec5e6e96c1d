// Stand-in for Minecraft's ComponentType (intermediary class_9331): the key of one data component on items and stacks.
package net.minecraft;

/**
 * Carries no codec, unlike the game's component type.
 */
public class class_9331<T> {

    public class_9331() {
    }

    /** The id this type is registered under in the data component type registry, or null. */
    public class_2960 getId() {
        return class_7923.DATA_COMPONENT_TYPE.method_10221(this);
    }

    @Override
    public String toString() {
        class_2960 id = getId();
        return id == null ? "ComponentType[unregistered]" : id.toString();
    }
}
