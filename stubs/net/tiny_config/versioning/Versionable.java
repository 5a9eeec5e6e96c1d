// Stand-in for tiny_config's Versionable: a config value that carries a schema version.
package net.tiny_config.versioning;

public interface Versionable {
    int getSchemaVersion();

    void setSchemaVersion(int version);
}
