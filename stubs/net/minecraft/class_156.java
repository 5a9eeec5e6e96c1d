// Stand-in for Minecraft's Util (intermediary class_156): the translation-key helper the code uses.
package net.minecraft;

public final class class_156 {
    private class_156() {
    }

    /** createTranslationKey("item", ns:a/b) gives "item.ns.a.b". */
    public static String method_646(String type, class_2960 id) {
        if (id == null) {
            return type + ".unregistered_sadface";
        }
        return type + "." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }
}
