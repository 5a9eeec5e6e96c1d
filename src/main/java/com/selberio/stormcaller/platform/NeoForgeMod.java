package com.selberio.stormcaller.platform;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;

/**
 * Holds the NeoForge mod event bus and mod container, captured once in the mod constructor, so the
 * services can read them on demand.
 */
public final class NeoForgeMod {

    private static IEventBus modBus;
    private static ModContainer container;

    private NeoForgeMod() {
    }

    /**
     * Must be called in the mod constructor before any service reads the bus or container. A later
     * call replaces both values.
     */
    public static void init(IEventBus bus, ModContainer modContainer) {
        modBus = bus;
        container = modContainer;
    }

    /**
     * Throwing here makes a too-early use fail at its call site instead of with a null later on.
     */
    static IEventBus modBus() {
        if (modBus == null) {
            throw new IllegalStateException("Stormcaller: mod event bus used before the mod constructor");
        }
        return modBus;
    }

    static ModContainer container() {
        if (container == null) {
            throw new IllegalStateException("Stormcaller: mod container used before the mod constructor");
        }
        return container;
    }
}
