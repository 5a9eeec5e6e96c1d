// Stand-in for Minecraft's ModelOverrideList (intermediary class_806): item model overrides; the stand-in knows only the empty list.
package net.minecraft;

public class class_806 {
    public static final class_806 field_4292 = new class_806();
}
