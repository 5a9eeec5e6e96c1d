/*
 * Declares callback hooks for server, player, datapack, damage, death and item-attribute events,
 * plus villager trade registration, each wired up by a loader-specific implementation. Damage
 * hooks come in two shapes: LivingDamaged only observes a hit, while IncomingDamage returns the
 * amount to apply and so can change it. Attribute hooks get an editor that can read, add or clear
 * a stack's modifiers.
 */
package com.selberio.stormcaller.platform.services;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3853;
import net.minecraft.class_6880;
import net.minecraft.class_9274;
import net.minecraft.class_9285;
import net.minecraft.server.MinecraftServer;

/**
 * Game events, implemented per mod loader.
 */
public interface IEventsHelper {

    void onServerTickEnd(Consumer<MinecraftServer> action);

    void onServerAboutToStart(Consumer<MinecraftServer> action);

    void onServerStopped(Consumer<MinecraftServer> action);

    void onPlayerLoggedIn(Consumer<class_3222> action, boolean late);

    void onPlayerLoggedOut(Consumer<class_3222> action);

    void onPlayerChangedDimension(Consumer<class_3222> action);

    void onPlayerTickEnd(Consumer<class_3222> action);

    void onDatapackReloaded(Consumer<MinecraftServer> action, boolean late);

    void onDatapackReloadedEarly(Consumer<MinecraftServer> action);

    void onLivingDeath(BiConsumer<class_1309, class_1282> action);

    /**
     * ShockHandler uses this to queue lightning spell hits with a positive amount for its tick-end
     * roll.
     */
    void onLivingDamaged(LivingDamaged action);

    /** Incoming damage; the hook returns the amount to apply. */
    void onIncomingDamage(IncomingDamage action);

    /** Adds a villager trade for the given profession at the given level. */
    void addVillagerTrade(class_2960 professionId, int level, class_3853.class_1652 listing);

    void onItemAttributeModifiers(ItemAttributeHook action);

    @FunctionalInterface
    interface LivingDamaged {
        void accept(class_1309 entity, class_1282 source, float amount);
    }

    /**
     * ShockHandler returns the amount unchanged unless the hit is lightning spell damage on a
     * Shocked target. With a per-stage bonus of 0.1 at amplifier 1, 10 damage becomes 10 × (1 +
     * 0.1 × 2) = 12.
     */
    @FunctionalInterface
    interface IncomingDamage {
        /** Returns the damage amount to apply. */
        float modify(class_1309 entity, class_1282 source, float amount);
    }

    @FunctionalInterface
    interface ItemAttributeHook {
        void modify(class_1799 stack, ItemAttributeEditor editor);
    }

    /** A view of, and edit handle on, an item's attribute modifiers. */
    interface ItemAttributeEditor {
        List<class_9285.class_9287> modifiers();

        void addModifier(class_6880<class_1320> attribute, class_1322 modifier, class_9274 group);

        void clearModifiers();
    }
}
