// Stand-in for Minecraft's Text (intermediary class_2561): a text (literal or translatable) with formatting and siblings.
package net.minecraft;

public interface class_2561 {

    /** translatable(key, args) */
    static class_5250 method_43469(String key, Object... args) {
        return class_5250.translatable(key, args);
    }

    /** literal(text) */
    static class_5250 method_43470(String text) {
        return class_5250.literal(text);
    }

    /** translatable(key) */
    static class_5250 method_43471(String key) {
        return class_5250.translatable(key, new Object[0]);
    }

    /** The plain text: this text's own content (translations resolved through the language) and then its siblings'. */
    String getString();

    /** copy: a mutable copy with the same content, formatting and siblings. */
    class_5250 method_27661();
}
