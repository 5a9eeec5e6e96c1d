// Stand-in for Minecraft's ToastManager (intermediary class_374): records the toasts shown.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_374 {
    /** One line per toast: "type: title / description". */
    public final List<String> shown = new ArrayList<>();

    public void add(String toast) {
        shown.add(toast);
    }
}
