// Stand-in for Pufferfish Skills' Problem: a message saying why reading a config failed.
package net.puffish.skillsmod.api.util;

import java.util.List;
import java.util.stream.Collectors;

public final class Problem {
    private final String message;

    private Problem(String message) {
        this.message = message;
    }

    public static Problem message(String message) {
        return new Problem(message);
    }

    /** Several problems as one, one per line. */
    public static Problem combine(List<Problem> problems) {
        return new Problem(problems.stream().map(Problem::toString).collect(Collectors.joining("\n")));
    }

    @Override
    public String toString() {
        return message;
    }
}
