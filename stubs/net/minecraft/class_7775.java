// Stand-in for Minecraft's Baker (intermediary class_7775): loads other models while one is baked.
package net.minecraft;

public interface class_7775 {
    class_1100 method_45872(class_2960 id);
}
