// Stand-in for Minecraft's Position (intermediary class_2374): something with x, y and z.
package net.minecraft;

public interface class_2374 {
    double getX();

    double getY();

    double getZ();
}
