// Stand-in for Fabric Loader's ModContainer: one loaded mod, reached through its metadata.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

public interface ModContainer {
    ModMetadata getMetadata();
}
