// Stand-in for Pufferfish Skills' start-up: loads the skills config when the server starts and after each data pack reload.
package net.puffish.skillsmod;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

public class StandInMod implements ModInitializer {
    @Override
    public void onInitialize() {
        ServerLifecycleEvents.SERVER_STARTING.register(server -> SkillsMod.getInstance().loadModConfig(server));
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resources, success) -> {
            if (success) {
                SkillsMod.getInstance().loadModConfig(server);
            }
        });
    }
}
