/*
 * Answers the platform's config lookup by passing each typed key on to StormcallerConfigs.
 */
package com.selberio.stormcaller.config;

import com.selberio.stormcaller.platform.services.IConfigHelper;

public class CommonConfigHelper implements IConfigHelper {

    @Override
    public <T> T get(ConfigKey<T> key) {
        return StormcallerConfigs.get(key);
    }
}
