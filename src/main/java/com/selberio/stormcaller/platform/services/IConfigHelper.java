package com.selberio.stormcaller.platform.services;

import com.selberio.stormcaller.config.ConfigKey;

/**
 * Reads values from the mod's config.
 */
public interface IConfigHelper {

    <T> T get(ConfigKey<T> key);
}
