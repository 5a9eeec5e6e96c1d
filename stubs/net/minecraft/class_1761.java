// Stand-in for Minecraft's ItemGroup (intermediary class_1761): a creative tab with a name, an icon and its listed stacks.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class class_1761 {
    private final class_2561 displayName;
    private final Supplier<class_1799> iconSupplier;
    private final Consumer<class_7704> entryCollector;
    private class_1799 icon;

    protected class_1761(class_2561 displayName, Supplier<class_1799> iconSupplier, Consumer<class_7704> entryCollector) {
        this.displayName = displayName;
        this.iconSupplier = iconSupplier;
        this.entryCollector = entryCollector;
    }

    /** The icon (its supplier is called on first use, as the game does once items exist). */
    public class_1799 getIcon() {
        if (icon == null) {
            icon = iconSupplier.get();
        }
        return icon;
    }

    /** The stacks of the tab: the builder's own entries, then whatever the modifier adds (e.g. the item-group modify events). */
    public List<class_1799> collectEntries(Consumer<class_7704> modifier) {
        List<class_1799> stacks = new ArrayList<>();
        class_7704 entries = stacks::add;
        entryCollector.accept(entries);
        if (modifier != null) {
            modifier.accept(entries);
        }
        return stacks;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_44687.method_10221(this);
        return "ItemGroup[" + (id == null ? displayName.getString() : id) + "]";
    }

    /** ItemGroup.Entries: where a tab's stacks are added. */
    @FunctionalInterface
    public interface class_7704 {
        /**
         * This add takes the stack alone; in Minecraft each entry also gets a visibility saying
         * whether it shows in the tab, the search tab or both.
         */
        void add(class_1799 stack);

        /** add(item) */
        default void method_45421(class_1935 item) {
            add(new class_1799(item));
        }
    }

    /** ItemGroup.Builder */
    public static class class_7913 {
        private class_2561 displayName = class_2561.method_43470("");
        private Supplier<class_1799> icon = () -> class_1799.field_8037;
        /**
         * No builder method sets this, so a built tab never has entries of its own; Minecraft's
         * Builder takes them through entries(...).
         */
        private Consumer<class_7704> entries = e -> { };

        public class_7913() {
        }

        /** displayName */
        public class_7913 method_47321(class_2561 displayName) {
            this.displayName = displayName;
            return this;
        }

        /** icon */
        public class_7913 method_47320(Supplier<class_1799> icon) {
            this.icon = icon;
            return this;
        }

        /** build */
        public class_1761 method_47324() {
            return new class_1761(displayName, icon, entries);
        }
    }
}
