/*
 * Implements the server event hooks on Fabric in two ways. Hooks that Fabric already offers are
 * registered straight on its events. Damage, death, player tick, item attribute and trade hooks
 * are only stored in static lists, and the public static methods run them when other code calls
 * those methods. The static block orders the phases so that EARLY runs before the default phase
 * and LATE after it. It also queues the collected trades to be handed to Fabric at server start.
 * The lists are copy-on-write, so a listener can be added while another thread is walking a list.
 */
package com.selberio.stormcaller.platform;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.platform.services.IEventsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.object.builder.v1.trade.TradeOfferHelper;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3852;
import net.minecraft.class_3853;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9274;
import net.minecraft.class_9285;
import net.minecraft.server.MinecraftServer;

public class FabricEventsHelper implements IEventsHelper {

    // Event phases before (EARLY) and after (LATE) the default phase, ordered in the static block.
    static final class_2960 EARLY = FabricPlatformHelper.EARLY;
    /**
     * LATE is also ordered after the default phase on AFTER_RESPAWN, by FabricEntityDataHelper.
     */
    static final class_2960 LATE = Stormcaller.id("late");

    /**
     * Modifiers run in the order they were registered, and each one receives the amount returned
     * by the one before it.
     */
    private static final List<IEventsHelper.IncomingDamage> INCOMING_DAMAGE = new CopyOnWriteArrayList<>();
    private static final List<IEventsHelper.LivingDamaged> LIVING_DAMAGED = new CopyOnWriteArrayList<>();
    private static final List<BiConsumer<class_1309, class_1282>> LIVING_DEATH = new CopyOnWriteArrayList<>();
    private static final List<IEventsHelper.ItemAttributeHook> ITEM_ATTRIBUTES = new CopyOnWriteArrayList<>();
    /**
     * Nothing here ties these listeners to a Fabric event; they run only when playerTickEnd is
     * called.
     */
    private static final List<Consumer<class_3222>> PLAYER_TICK = new CopyOnWriteArrayList<>();
    private static final List<Trade> TRADES = new CopyOnWriteArrayList<>();
    /**
     * Set by the first addTrades call so that the trades reach Fabric at most once, even if a
     * server starts again in the same process.
     */
    private static boolean tradesAdded;

    static {
        // For data pack reload the full order is EARLY, then default, then LATE. For join only
        // default before LATE is set, so EARLY has no order there.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.addPhaseOrdering(EARLY, Event.DEFAULT_PHASE);
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.addPhaseOrdering(Event.DEFAULT_PHASE, LATE);
        ServerPlayConnectionEvents.JOIN.addPhaseOrdering(Event.DEFAULT_PHASE, LATE);
        // The collected trades are registered once, when the server starts.
        ServerLifecycleEvents.SERVER_STARTING.register(EARLY, server -> addTrades());
    }

    @Override
    public void onServerTickEnd(Consumer<MinecraftServer> listener) {
        ServerTickEvents.END_SERVER_TICK.register(listener::accept);
    }

    @Override
    public void onServerAboutToStart(Consumer<MinecraftServer> listener) {
        // The static block runs before any instance exists, so addTrades is registered first and
        // comes ahead of these listeners in the same EARLY phase.
        ServerLifecycleEvents.SERVER_STARTING.register(EARLY, listener::accept);
    }

    @Override
    public void onServerStopped(Consumer<MinecraftServer> listener) {
        ServerLifecycleEvents.SERVER_STOPPED.register(listener::accept);
    }

    @Override
    public void onPlayerLoggedIn(Consumer<class_3222> listener, boolean late) {
        // late picks the phase, and method_32311 on the handler gives the player who joined.
        ServerPlayConnectionEvents.JOIN.register(
                late ? LATE : Event.DEFAULT_PHASE,
                (handler, sender, server) -> listener.accept(handler.method_32311()));
    }

    @Override
    public void onPlayerLoggedOut(Consumer<class_3222> listener) {
        ServerPlayConnectionEvents.DISCONNECT.register(
                (handler, server) -> listener.accept(handler.method_32311()));
    }

    @Override
    public void onPlayerChangedDimension(Consumer<class_3222> listener) {
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register(
                (player, origin, destination) -> listener.accept(player));
    }

    @Override
    public void onPlayerTickEnd(Consumer<class_3222> listener) {
        PLAYER_TICK.add(listener);
    }

    @Override
    public void onDatapackReloaded(Consumer<MinecraftServer> listener, boolean late) {
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register(
                late ? LATE : Event.DEFAULT_PHASE,
                (server, resources, success) -> {
                    // A failed reload calls no listener.
                    if (success) {
                        listener.accept(server);
                    }
                });
    }

    @Override
    public void onDatapackReloadedEarly(Consumer<MinecraftServer> listener) {
        // These run before every listener added by onDatapackReloaded, whether in the default
        // phase or the late one.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register(
                EARLY,
                (server, resources, success) -> {
                    if (success) {
                        listener.accept(server);
                    }
                });
    }

    @Override
    public void onLivingDeath(BiConsumer<class_1309, class_1282> listener) {
        LIVING_DEATH.add(listener);
    }

    @Override
    public void onLivingDamaged(IEventsHelper.LivingDamaged listener) {
        LIVING_DAMAGED.add(listener);
    }

    @Override
    public void onIncomingDamage(IEventsHelper.IncomingDamage modifier) {
        INCOMING_DAMAGE.add(modifier);
    }

    @Override
    public void addVillagerTrade(class_2960 profession, int level, class_3853.class_1652 listing) {
        // Trades are only stored here and reach Fabric in addTrades. A trade added after the first
        // server start is never registered, because tradesAdded is already set.
        TRADES.add(new Trade(profession, level, listing));
    }

    @Override
    public void onItemAttributeModifiers(IEventsHelper.ItemAttributeHook hook) {
        ITEM_ATTRIBUTES.add(hook);
    }

    public static float incomingDamage(class_1309 target, class_1282 source, float amount) {
        // For example, with one modifier that halves the amount and a second that adds 2, an
        // amount of 10 becomes 5 and then 7; swapping their order would give 6.
        for (IEventsHelper.IncomingDamage modifier : INCOMING_DAMAGE) {
            amount = modifier.modify(target, source, amount);
        }
        return amount;
    }

    public static void livingDamaged(class_1309 target, class_1282 source, float damage) {
        // Every listener gets the same damage value, and none of them can change it.
        for (IEventsHelper.LivingDamaged listener : LIVING_DAMAGED) {
            listener.accept(target, source, damage);
        }
    }

    public static void livingDeath(class_1309 entity, class_1282 source) {
        for (BiConsumer<class_1309, class_1282> listener : LIVING_DEATH) {
            listener.accept(entity, source);
        }
    }

    public static void playerTickEnd(class_3222 player) {
        for (Consumer<class_3222> listener : PLAYER_TICK) {
            listener.accept(player);
        }
    }

    public static class_9285 itemAttributes(class_1799 stack, class_9285 component) {
        // With no hooks, the component passed in is returned as is and no Editor is made.
        if (ITEM_ATTRIBUTES.isEmpty()) {
            return component;
        }
        // An empty component falls back to the item's default modifiers.
        class_9285 base = component.comp_2393().isEmpty()
                ? stack.method_7909().method_7844()
                : component;
        // All hooks share one editor, so each hook sees the changes made by the hooks before it.
        Editor editor = new Editor(base);
        for (IEventsHelper.ItemAttributeHook hook : ITEM_ATTRIBUTES) {
            hook.modify(stack, editor);
        }
        // If no hook edited anything, this is base: either the component passed in or the item's
        // defaults.
        return editor.build();
    }

    // Registers the collected trades only once; unknown professions are skipped.
    private static synchronized void addTrades() {
        if (tradesAdded) {
            return;
        }
        tradesAdded = true;
        for (Trade trade : TRADES) {
            class_3852 profession = class_7923.field_41195
                    .method_17966(trade.profession()).orElse(null);
            if (profession == null) {
                continue;
            }
            // Each trade gets its own registration, even when several share a profession and
            // level; the lambda adds that one listing to the list Fabric passes in.
            TradeOfferHelper.registerVillagerOffers(
                    profession, trade.level(), offers -> offers.add(trade.listing()));
        }
    }

    private record Trade(class_2960 profession, int level, class_3853.class_1652 listing) {
    }

    // Copies the base entries on the first edit; `entries` stays null while nothing was edited.
    // A modifier whose attribute and id are already present is not added again.
    private static final class Editor implements IEventsHelper.ItemAttributeEditor {
        private final class_9285 base;
        /**
         * Stays null until the first addModifier or clearModifiers. byKey is built at the same
         * moment and indexes the same entries by attribute and modifier id.
         */
        private List<class_9285.class_9287> entries;
        private Map<Key, class_9285.class_9287> byKey;

        Editor(class_9285 base) {
            this.base = base;
        }

        @Override
        public List<class_9285.class_9287> modifiers() {
            // Before any edit this is the base list. After an edit it is a read-only view of the
            // live list, so changes made later show through it.
            return entries == null ? base.comp_2393() : Collections.unmodifiableList(entries);
        }

        @Override
        public void addModifier(class_6880<class_1320> attribute, class_1322 modifier, class_9274 slot) {
            start();
            // A modifier whose attribute and id match one already present, whether from base or
            // from an earlier hook, is ignored even if its amount or slot differ.
            Key key = new Key(attribute, modifier.comp_2447());
            if (byKey.containsKey(key)) {
                return;
            }
            class_9285.class_9287 entry = new class_9285.class_9287(attribute, modifier, slot);
            entries.add(entry);
            byKey.put(key, entry);
        }

        @Override
        public void clearModifiers() {
            start();
            // After a clear, build returns an empty list and does not fall back to base, because
            // entries is no longer null.
            entries.clear();
            byKey.clear();
        }

        private void start() {
            if (entries == null) {
                entries = new ArrayList<>(base.comp_2393());
                byKey = new HashMap<>();
                for (class_9285.class_9287 entry : base.comp_2393()) {
                    // Base entries are keyed on the same modifier field that addModifier reads, so
                    // they block duplicates too. If base holds two entries with the same key, both
                    // stay in entries, but only the later one is kept in byKey.
                    byKey.put(new Key(entry.comp_2395(), entry.comp_2396().comp_2447()), entry);
                }
            }
        }

        // `base` itself when nothing was edited
        class_9285 build() {
            // The edited list is frozen with List.copyOf, and base.comp_2394 is carried over
            // unchanged.
            return entries == null ? base : new class_9285(List.copyOf(entries), base.comp_2394());
        }

        private record Key(class_6880<class_1320> attribute, class_2960 id) {
        }
    }
}
