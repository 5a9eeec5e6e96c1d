package com.selberio.stormcaller.compat.slots;

import com.selberio.stormcaller.platform.Services;

/**
 * Optional integration with a trinket slot mod, detected at runtime. The
 * {@link SlotItems} bridge is only loaded through {@link #registerItems()}.
 */
public final class SlotCompat {

    private SlotCompat() {}

    public static boolean isLoaded() {
        return Services.SLOTS.isLoaded();
    }

    public static String modName() {
        return Services.SLOTS.modName();
    }

    /** Registers all stormcaller trinket items. Call only when {@link #isLoaded()}. */
    public static void registerItems() {
        // SlotItems is referenced only here, so its classes load only when this runs after
        // isLoaded() is true.
        SlotItems.register();
    }
}
