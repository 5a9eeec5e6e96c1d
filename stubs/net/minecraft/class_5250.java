// Stand-in for Minecraft's MutableText (intermediary class_5250): a text that can be styled and appended to.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class class_5250 implements class_2561 {
    /** A placeholder: "%" with an optional "n$", then a letter, "%" or the end of the text. */
    private static final Pattern ARG_FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_124> formatting = new ArrayList<>();
    private final List<class_2561> siblings = new ArrayList<>();

    private class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static class_5250 literal(String text) {
        return new class_5250(text, null, new Object[0]);
    }

    static class_5250 translatable(String key, Object[] args) {
        return new class_5250(null, key, args.clone());
    }

    /** The translation key, null for a literal text. */
    public String getKey() {
        return key;
    }

    /** append */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** formatted(formatting): a color replaces the previous color. */
    public class_5250 method_27692(class_124 format) {
        // Kept as a list, not a style: a reset formatting is added like any other here, while the
        // game's style drops all formatting on reset.
        if (format.isColor()) {
            formatting.removeIf(class_124::isColor);
        }
        formatting.remove(format);
        formatting.add(format);
        return this;
    }

    /** formatted(formattings...) */
    public class_5250 method_27695(class_124... formats) {
        for (class_124 format : formats) {
            method_27692(format);
        }
        return this;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, args);
        copy.formatting.addAll(formatting);
        copy.siblings.addAll(siblings);
        return copy;
    }

    /** This text's own content, without siblings. */
    public String getContentString() {
        if (key == null) {
            return literal;
        }
        String pattern = class_2477.method_10517().get(key);
        return format(pattern);
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(getContentString());
        for (class_2561 sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /**
     * Fills %s, %1$s style placeholders with the arguments (texts give their plain text); %% is a percent sign. As the
     * game's translatable text does, the pattern shows as it is when any other "%" is left or an argument is missing.
     */
    private String format(String pattern) {
        StringBuilder out = new StringBuilder();
        Matcher matcher = ARG_FORMAT.matcher(pattern);
        int next = 0;
        int from = 0;
        while (matcher.find(from)) {
            if (pattern.substring(from, matcher.start()).indexOf('%') >= 0) {
                return pattern;
            }
            out.append(pattern, from, matcher.start());
            String conversion = matcher.group(2);
            if ("%".equals(conversion) && matcher.end() - matcher.start() == 2) {
                out.append('%');
            } else if ("s".equals(conversion)) {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                if (index < 0 || index >= args.length) {
                    return pattern;
                }
                out.append(argString(index));
            } else {
                return pattern;
            }
            from = matcher.end();
        }
        String rest = pattern.substring(from);
        return rest.indexOf('%') >= 0 ? pattern : out.append(rest).toString();
    }

    private String argString(int index) {
        Object arg = args[index];
        return arg instanceof class_2561 text ? text.getString() : String.valueOf(arg);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 other && Objects.equals(literal, other.literal) && Objects.equals(key, other.key)
                && Arrays.equals(args, other.args) && formatting.equals(other.formatting) && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, Arrays.hashCode(args), formatting, siblings);
    }

    @Override
    public String toString() {
        // Gives the plain string; the game's text prints its content, style and siblings in a
        // debug form instead.
        return getString();
    }
}
