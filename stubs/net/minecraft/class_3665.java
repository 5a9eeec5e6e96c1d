// Stand-in for Minecraft's ModelBakeSettings (intermediary class_3665): the bake rotation; the stand-in bakes unrotated.
package net.minecraft;

public interface class_3665 {
    class_3665 IDENTITY = new class_3665() {
    };
}
