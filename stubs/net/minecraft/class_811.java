// Stand-in for Minecraft's ModelTransformationMode (intermediary class_811): the display contexts of an item model.
package net.minecraft;

/**
 * Lacks the game's NONE context.
 */
public enum class_811 {
    field_4323("thirdperson_lefthand"),
    field_4320("thirdperson_righthand"),
    field_4321("firstperson_lefthand"),
    field_4322("firstperson_righthand"),
    field_4316("head"),
    field_4317("gui"),
    field_4318("ground"),
    field_4319("fixed");

    private final String name;

    class_811(String name) {
        this.name = name;
    }

    public String method_15434() {
        return name;
    }

    public boolean method_29998() {
        return this == field_4321 || this == field_4322;
    }
}
