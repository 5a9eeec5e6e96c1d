// Stand-in for Minecraft's DimensionType (intermediary class_2874): the properties of a dimension the code reads.
package net.minecraft;

/** Components: hasSkyLight (comp_642), hasCeiling, ultrawarm. */
public record class_2874(boolean comp_642, boolean hasCeiling, boolean ultrawarm) {
    public static final class_2874 OVERWORLD = new class_2874(true, false, false);
    public static final class_2874 NETHER = new class_2874(false, true, true);
}
