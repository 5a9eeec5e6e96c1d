package com.selberio.stormcaller.config;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.fx.client.StormcallerClientConfig;
import com.selberio.stormcaller.platform.Services;
import com.google.gson.JsonParser;

import java.util.List;

/** The server and client config files of Stormcaller and their live values. Values are read by
 * key: {@link #get} with a {@link StormcallerConfig} or {@link StormcallerClientConfig} key.
 *
 * <p>The server values are sent to every player on login and on /reload; while a client has
 * them, server keys read those, otherwise the local server file. */
public final class StormcallerConfigs {

    /**
     * Both file objects are created when this class loads. They use the SPEC of each config class.
     */
    private static final JsonConfigFile SERVER_FILE = new JsonConfigFile(StormcallerConfig.SPEC);
    private static final JsonConfigFile CLIENT_FILE = new JsonConfigFile(StormcallerClientConfig.SPEC);

    /**
     * These fields are replaced as a whole and never changed in place. They start as defaults, so
     * get works even before init has run. volatile makes a new value visible to every thread that
     * reads it.
     */
    private static volatile ConfigValues server = ConfigValues.defaults(StormcallerConfig.SPEC);
    /** The server config as sent by the server; null when none was received. */
    private static volatile ConfigValues remote = null;
    private static volatile ConfigValues client = ConfigValues.defaults(StormcallerClientConfig.SPEC);
    /** A /reload read restart-only values that are not in effect yet. */
    private static volatile boolean restartPending;

    private StormcallerConfigs() {}

    /** The value in effect of a config key: client keys from the client file, server keys from
     * the values the server sent if there are any, else from the local server file. */
    public static <T> T get(ConfigKey<T> key) {
        // Client keys never use the values sent by the server.
        if (key.type() == ConfigKey.Type.CLIENT) return client.get(key);
        // remote is read once into a local, so a clearRemote between the null check and the lookup
        // cannot produce a null.
        var fromServer = remote;
        return (fromServer != null ? fromServer : server).get(key);
    }

    public static JsonConfigFile serverFile() {
        return SERVER_FILE;
    }

    public static JsonConfigFile clientFile() {
        return CLIENT_FILE;
    }

    // ───────── server ─────────

    /** Loads the server file and registers the sync to the players on login and on /reload. */
    public static void init() {
        loadServer(false);
        ServerConfigPayload.register();
        // The file is loaded with reload = false, so restart-only values from the file take effect
        // on each server start.
        Services.EVENTS.onServerAboutToStart(s -> {
            // Re-read the file if it changed since it was loaded, or a /reload left restart-only
            // values pending.
            if (SERVER_FILE.changedSinceLoad() || restartPending) loadServer(false);
        });
        // On reload, restart-only keys keep their values in effect, while the other keys are
        // replaced.
        Services.EVENTS.onDatapackReloadedEarly(s -> {
            // /reload re-reads the file that is on disk: external edits take effect here.
            loadServer(true);
            // The payload is built once, after the load, so every player gets the same new values.
            var payload = payload();
            for (var player : s.method_3760().method_14571()) Services.NETWORK.sendToPlayer(player, payload);
            ConfigProblems.tellOperators(s);
        });
        Services.EVENTS.onPlayerLoggedIn(player -> {
            Services.NETWORK.sendToPlayer(player, payload());
            ConfigProblems.tellIfOperator(player);
        }, false);
    }

    private static void loadServer(boolean reload) {
        ConfigSpec spec = StormcallerConfig.SPEC;
        ConfigValues before = server;
        ConfigValues now;
        boolean broke = false;
        switch (SERVER_FILE.load()) {
            case JsonConfigFile.Loaded loaded -> {
                ConfigProblems.clear(spec.displayPath());
                now = loaded.values();
                restartPending = false;
                if (reload) {
                    List<String> later = now.changesFrom(before, true);
                    restartPending = !later.isEmpty();
                    if (!later.isEmpty()) {
                        Stormcaller.LOGGER.info("Stormcaller config {}: takes effect on the next server start: {}",
                            spec.displayPath(), String.join(", ", later));
                    }
                    // The pending restart-only changes are logged first, because after
                    // keepRestartValues they no longer differ from before.
                    now = now.keepRestartValues(before);
                }
            }
            case JsonConfigFile.Broken broken -> {
                ConfigProblems.report(spec.displayPath(), broken.detail(), reload);
                Stormcaller.LOGGER.error("Stormcaller config: {} is not valid JSON ({}). {}; the file was not changed.",
                    spec.displayPath(), broken.detail(),
                    reload ? "Keeping the values in effect" : "Using the defaults");
                // When a reload fails, the values in effect stay. Only the first load falls back
                // to defaults, since there is nothing earlier to keep.
                now = reload ? before : ConfigValues.defaults(spec);
                broke = true;
            }
        }
        server = now;
        // A broken file already logged an error, so no "reloaded" line is written for it.
        if (reload && !broke) {
            List<String> changes = now.changesFrom(before, false);
            Stormcaller.LOGGER.info("Stormcaller config {}: reloaded, {}", spec.displayPath(),
                changes.isEmpty() ? "no changes" : "changed: " + String.join(", ", changes));
        }
    }

    /** The current server values as one payload. */
    public static ServerConfigPayload payload() {
        // The payload always carries the local server values, never a remote copy.
        return new ServerConfigPayload(ConfigReader.toJson(server, false).toString());
    }

    // ───────── client ─────────

    public static void initClient() {
        loadClient(false);
    }

    /** Re-reads the client file. */
    public static void reloadClient() {
        loadClient(true);
    }

    private static void loadClient(boolean reload) {
        ConfigSpec spec = StormcallerClientConfig.SPEC;
        ConfigValues before = client;
        switch (CLIENT_FILE.load()) {
            case JsonConfigFile.Loaded loaded -> {
                ConfigProblems.clear(spec.displayPath());
                client = loaded.values();
                if (reload) {
                    List<String> changes = client.changesFrom(before, false);
                    if (!changes.isEmpty()) {
                        Stormcaller.LOGGER.info("Stormcaller config {}: reloaded, changed: {}",
                            spec.displayPath(), String.join(", ", changes));
                    }
                }
            }
            case JsonConfigFile.Broken broken -> {
                ConfigProblems.report(spec.displayPath(), broken.detail(), reload);
                Stormcaller.LOGGER.error("Stormcaller config: {} is not valid JSON ({}). {}; the file was not changed.",
                    spec.displayPath(), broken.detail(),
                    reload ? "Keeping the values in effect" : "Using the defaults");
                // When a reload fails, the client values in effect stay unchanged.
                if (!reload) client = ConfigValues.defaults(spec);
            }
        }
    }

    /** The server sent its config: its values take effect until {@link #clearRemote}; the local
     * file is not changed. Values that cannot be read are logged and ignored. */
    public static void applyRemote(String json) {
        ConfigReader.Result result;
        try {
            // getAsJsonObject throws when the JSON is not an object. That exception and parse
            // errors are caught below, and remote stays as it was.
            result = ConfigReader.read(StormcallerConfig.SPEC, JsonParser.parseString(json).getAsJsonObject(), false);
        } catch (RuntimeException e) {
            Stormcaller.LOGGER.error("Stormcaller config: the server sent config values that cannot be read ({})",
                JsonConfigFile.detail(e));
            return;
        }
        // Changes are compared with what was in effect: the previous remote values, or the local
        // server file if there were none.
        ConfigValues before = remote != null ? remote : server;
        remote = result.values();
        List<String> changes = remote.changesFrom(before, false);
        Stormcaller.LOGGER.info("Stormcaller config: got the server config ({} values{})",
            StormcallerConfig.SPEC.keys().size(),
            changes.isEmpty() ? "" : "; changed: " + String.join(", ", changes));
    }

    /** Drops the values sent by the server: the local server file takes effect again. */
    public static void clearRemote() {
        // From here on, server keys read the local server file again.
        remote = null;
    }
}
