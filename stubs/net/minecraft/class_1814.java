// Stand-in for Minecraft's Rarity (intermediary class_1814): item rarity and the name color it gives.
package net.minecraft;

public enum class_1814 {
    /** COMMON */
    field_8906(class_124.WHITE),
    /** UNCOMMON */
    field_8907(class_124.YELLOW),
    /** RARE */
    field_8903(class_124.AQUA),
    /** EPIC */
    field_8904(class_124.LIGHT_PURPLE);

    private final class_124 formatting;

    class_1814(class_124 formatting) {
        this.formatting = formatting;
    }

    public class_124 getFormatting() {
        return formatting;
    }
}
