package com.selberio.stormcaller.client;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.config.ConfigProblems;
import com.selberio.stormcaller.config.ServerConfigPayload;
import com.selberio.stormcaller.config.StormcallerConfigs;
import com.selberio.stormcaller.platform.ClientServices;

import net.minecraft.class_310;

/**
 * Client side of the server enforced config: ignores the config sent by the integrated server,
 * takes the synced config from a remote server, shows config problems in chat when joining a
 * remote server and drops remote values again on leaving a server.
 */
public final class ConfigClient {
    private ConfigClient() {
    }

    public static void init() {
        // The local client config is set up before any handler below can apply or clear remote
        // values.
        StormcallerConfigs.initClient();

        ClientServices.CLIENT.onResourcesReloaded(StormcallerConfigs::reloadClient);

        ServerConfigPayload.setClientHandler(payload -> {
            // In singleplayer the integrated server's payload is skipped, and the local config
            // stays in effect.
            if (class_310.method_1551().method_1542()) {
                Stormcaller.LOGGER.debug("Stormcaller config: server config from the integrated server, nothing to take over");
                return;
            }
            StormcallerConfigs.applyRemote(payload.json());
        });

        ClientServices.CLIENT.onClientLoggingIn(() -> {
            class_310 mc = class_310.method_1551();
            // Config problems go to chat only when joining a remote server.
            if (mc.method_1542()) {
                return;
            }
            for (var problem : ConfigProblems.all()) {
                mc.field_1705.method_1743().method_1812(problem.message());
            }
        });

        // On logout the remote values are dropped, so the next world starts from the local config.
        ClientServices.CLIENT.onClientLoggingOut(StormcallerConfigs::clearRemote);
    }
}
