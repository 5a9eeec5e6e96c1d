// Stand-in for Pufferfish Skills' ConfigContext: what a config read may use (the server) and where it reports warnings.
package net.puffish.skillsmod.api.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class ConfigContext {
    private final MinecraftServer server;
    private final List<String> warnings = new ArrayList<>();

    public ConfigContext(MinecraftServer server) {
        this.server = server;
    }

    public void addWarning(String warning) {
        warnings.add(warning);
    }

    public List<String> getWarnings() {
        return warnings;
    }
}
