// Stand-in for Fabric Loader's ModMetadata: id and version of a loaded mod.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    Version getVersion();
}
