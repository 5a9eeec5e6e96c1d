// Stand-in for Minecraft's Screen (intermediary class_437): an open GUI screen.
package net.minecraft;

public class class_437 {
    private final class_2561 title;

    public class_437(class_2561 title) {
        this.title = title;
    }
}
