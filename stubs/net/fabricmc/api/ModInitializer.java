// Stand-in for Fabric Loader's ModInitializer: the "main" entrypoint type, called once at start-up.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
