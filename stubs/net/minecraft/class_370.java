// Stand-in for Minecraft's SystemToast (intermediary class_370): a text toast; showing one records it on the toast manager.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_370 {
    public static void method_1990(class_374 manager, class_9037 type, class_2561 title,
            @Nullable class_2561 description) {
        // Always appends; the game updates an already shown toast of the same type instead.
        manager.add(type + ": " + title.getString() + (description == null ? "" : " / " + description.getString()));
    }

    public static class class_9037 {
        public static final class_9037 field_47588 = new class_9037("periodic_notification");

        private final String name;

        public class_9037(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
