/*
 * Fabric common entrypoint that only delegates to Stormcaller.init().
 */
package com.selberio.stormcaller;

import net.fabricmc.api.ModInitializer;

public class StormcallerFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        Stormcaller.init();
    }
}
