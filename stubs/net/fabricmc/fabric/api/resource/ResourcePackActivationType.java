// Stand-in for Fabric API's ResourcePackActivationType: whether a built-in pack starts enabled and may be switched off.
package net.fabricmc.fabric.api.resource;

/**
 * Fabric API also has DEFAULT_ENABLED, on at first but switchable; this stub lacks it.
 */
public enum ResourcePackActivationType {
    /** Off until enabled (ResourceManagerHelper.enablePack). */
    NORMAL,
    /** On from the start and cannot be switched off. */
    ALWAYS_ENABLED
}
