package com.selberio.stormcaller.platform;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;

/**
 * Forge mod-construction context, set once from {@code StormcallerForge}'s constructor and
 * shared by the Forge-side platform-service implementations.
 *
 * <p>Both the mod event bus and the {@link net.minecraftforge.fml.ModContainer} come from the
 * same {@code @Mod} constructor -- this holder just makes them reachable from plain non-mod
 * classes without each having to thread them through constructors.</p>
 */
public final class ForgeMod {
    private ForgeMod() {
    }

    /**
     * Both fields stay null until init runs.
     */
    private static IEventBus modBus;
    private static ModContainer container;

    public static void init(IEventBus modBus, ModContainer container) {
        ForgeMod.modBus = modBus;
        ForgeMod.container = container;
    }

    /**
     * Package-private, so only the Forge platform helpers read it. Use before init throws instead
     * of returning null, so an early caller fails at once.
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
