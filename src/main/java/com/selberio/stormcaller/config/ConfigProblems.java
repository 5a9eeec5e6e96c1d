/*
 * Keeps the latest problem for each config file in a shared static map and sends the stored
 * problems as chat messages to operators. report replaces any earlier entry for the same file and
 * clear removes it; the access methods are synchronized, and all returns a copy, so callers can
 * loop over it while others report. tellOperators walks the players the server lists and lets
 * tellIfOperator filter each one through isOperator.
 */
package com.selberio.stormcaller.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * <p>Problems with config files, one per file, kept in memory only.
 */
public final class ConfigProblems {

    /**
     * kept chooses between the two translation keys; file and detail fill in the message
     * arguments.
     */
    public record Problem(String file, String detail, boolean kept) {
        public class_2561 message() {
            String key = kept ? "message.stormcaller.config_broken_kept" : "message.stormcaller.config_broken";
            return class_2561.method_43469(key, new Object[]{file, detail}).method_27692(class_124.field_1061);
        }
    }

    /**
     * LinkedHashMap keeps the order of first reports, and reporting a file again keeps its
     * position.
     */
    private static final Map<String, Problem> PROBLEMS = new LinkedHashMap<>();

    private ConfigProblems() {
    }

    public static synchronized void report(String file, String detail, boolean kept) {
        PROBLEMS.put(file, new Problem(file, detail, kept));
    }

    public static synchronized void clear(String file) {
        PROBLEMS.remove(file);
    }

    public static synchronized List<Problem> all() {
        return new ArrayList<>(PROBLEMS.values());
    }

    /**
     * <p>Op level two or owner of a single-player world.
     */
    public static boolean isOperator(class_3222 player) {
        MinecraftServer server = player.method_5682();
        return player.method_5687(2) || (server != null && server.method_19466(player.method_7334()));
    }

    public static void tellIfOperator(class_3222 player) {
        if (!isOperator(player)) {
            return;
        }
        for (Problem problem : all()) {
            player.method_43496(problem.message());
        }
    }

    public static void tellOperators(MinecraftServer server) {
        // Skips the player walk when there is nothing to tell.
        if (all().isEmpty()) {
            return;
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            tellIfOperator(player);
        }
    }
}
