// Stand-in for Minecraft's SoundCategory (intermediary class_3419): the volume category a sound plays in.
package net.minecraft;

public enum class_3419 {
    /**
     * The game also has music, records, weather and voice categories.
     */
    MASTER("master"),
    BLOCKS("block"),
    HOSTILE("hostile"),
    /** NEUTRAL */
    field_15254("neutral"),
    /** PLAYERS */
    field_15248("player"),
    AMBIENT("ambient");

    private final String name;

    class_3419(String name) {
        this.name = name;
    }
}
