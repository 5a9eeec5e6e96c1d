// Stand-in for Minecraft's ScreenTexts (intermediary class_5244): shared small texts.
package net.minecraft;

public final class class_5244 {
    private class_5244() {
    }

    /** EMPTY */
    public static final class_2561 field_39003 = class_2561.method_43470("");

    /** space(): a new literal " ". */
    public static class_5250 method_48320() {
        return class_2561.method_43470(" ");
    }
}
