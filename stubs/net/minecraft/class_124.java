// Stand-in for Minecraft's Formatting (intermediary class_124): text colors and styles.
package net.minecraft;

/**
 * Only nine of Minecraft's formatting values exist here; others, such as black, green or bold, are
 * absent.
 */
public enum class_124 {
    /** BLUE */
    field_1078("blue", '9', 0x5555FF),
    /** GRAY */
    field_1080("gray", '7', 0xAAAAAA),
    /** GOLD */
    field_1065("gold", '6', 0xFFAA00),
    /** RED */
    field_1061("red", 'c', 0xFF5555),
    WHITE("white", 'f', 0xFFFFFF),
    YELLOW("yellow", 'e', 0xFFFF55),
    AQUA("aqua", 'b', 0x55FFFF),
    LIGHT_PURPLE("light_purple", 'd', 0xFF55FF),
    /** ITALIC */
    field_1056("italic", 'o', null);

    private final String name;
    private final char code;
    private final Integer colorValue;

    class_124(String name, char code, Integer colorValue) {
        this.name = name;
        this.code = code;
        this.colorValue = colorValue;
    }

    public boolean isColor() {
        return colorValue != null;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
