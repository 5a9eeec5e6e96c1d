/*
 * Implements the game-event service by adding a Forge game-bus listener per call, which unwraps
 * the event into the plain callback. Several hooks filter events first: ticks are limited to the
 * END phase, player events to ServerPlayer instances, and datapack syncs to whole-server reloads.
 * Ordering is set only through priority. The late flag moves a listener from NORMAL to LOW, and a
 * few hooks fix HIGHEST or LOWEST. Listeners are never removed, so each call permanently adds one
 * more.
 */
package com.selberio.stormcaller.platform;

import com.selberio.stormcaller.platform.services.IEventsHelper;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Forge-side game-event hooks: server/player/datapack lifecycle, entity damage and death, and
 * villager trades — the Forge-bus listeners behind {@link IEventsHelper}.
 */
public class ForgeEventsHelper implements IEventsHelper {
    @Override
    public void onServerTickEnd(Consumer<MinecraftServer> listener) {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.ServerTickEvent.class, e -> {
            // Server ticks fire in START and END phases, and only END reaches the listener, so it
            // runs once per server tick.
            if (e.phase == TickEvent.Phase.END) listener.accept(e.getServer());
        });
    }

    @Override
    public void onServerAboutToStart(Consumer<MinecraftServer> listener) {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ServerAboutToStartEvent.class,
                e -> listener.accept(e.getServer()));
    }

    @Override
    public void onServerStopped(Consumer<MinecraftServer> listener) {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ServerStoppedEvent.class,
                e -> listener.accept(e.getServer()));
    }

    @Override
    public void onPlayerLoggedIn(Consumer<ServerPlayer> listener, boolean late) {
        // With late set to true, the listener runs after every NORMAL-priority login listener,
        // including those registered through this same method with late set to false.
        MinecraftForge.EVENT_BUS.addListener(late ? EventPriority.LOW : EventPriority.NORMAL, false,
                PlayerEvent.PlayerLoggedInEvent.class, e -> {
                    // The pattern match skips any login whose entity is not a ServerPlayer. The
                    // same guard appears in the logout, dimension-change and player-tick hooks
                    // below.
                    if (e.getEntity() instanceof ServerPlayer sp) listener.accept(sp);
                });
    }

    @Override
    public void onPlayerLoggedOut(Consumer<ServerPlayer> listener) {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerLoggedOutEvent.class, e -> {
            if (e.getEntity() instanceof ServerPlayer sp) listener.accept(sp);
        });
    }

    @Override
    public void onPlayerChangedDimension(Consumer<ServerPlayer> listener) {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerChangedDimensionEvent.class, e -> {
            if (e.getEntity() instanceof ServerPlayer sp) listener.accept(sp);
        });
    }

    @Override
    public void onPlayerTickEnd(Consumer<ServerPlayer> listener) {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.PlayerTickEvent.class, e -> {
            // Player ticks fire on both logical sides and in both phases. This passes on only
            // END-phase ticks whose player is a ServerPlayer.
            if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer sp) listener.accept(sp);
        });
    }

    @Override
    public void onDatapackReloaded(Consumer<MinecraftServer> listener, boolean late) {
        // Key on getPlayer()==null so we act once per reload, not once per joining player.
        MinecraftForge.EVENT_BUS.addListener(late ? EventPriority.LOW : EventPriority.NORMAL, false,
                OnDatapackSyncEvent.class, e -> {
                    // The listener is given the MinecraftServer obtained from the event's player
                    // list.
                    if (e.getPlayer() == null) listener.accept(e.getPlayerList().m_7873_());
                });
    }

    @Override
    public void onDatapackReloadedEarly(Consumer<MinecraftServer> listener) {
        // HIGHEST so it runs before the other datapack-sync listeners.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, OnDatapackSyncEvent.class, e -> {
            // This uses the same null-player filter, so an early and a normal listener each run
            // once per reload, with the early one first.
            if (e.getPlayer() == null) listener.accept(e.getPlayerList().m_7873_());
        });
    }

    @Override
    public void onLivingDeath(BiConsumer<LivingEntity, DamageSource> listener) {
        // The listener sees the death before it completes. It cannot cancel the death through this
        // callback, because it gets only the entity and the damage source.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingDeathEvent.class,
                e -> listener.accept(e.getEntity(), e.getSource()));
    }

    @Override
    public void onLivingHurt(IEventsHelper.LivingHurt modifier) {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingHurtEvent.class, e -> {
            // The modifier gets the amount as left by higher-priority listeners. setAmount is
            // called only when the result differs: for example, 6.0 in and 4.5 out sets 4.5, while
            // 6.0 returned unchanged leaves the event alone.
            float before = e.getAmount();
            float after = modifier.modify(e.getEntity(), e.getSource(), before);
            if (after != before) e.setAmount(after);
        });
    }

    @Override
    public void onLivingDamage(IEventsHelper.LivingDamage listener) {
        // LOWEST so it sees the amount after the other listeners changed it.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingDamageEvent.class,
                e -> listener.accept(e.getEntity(), e.getSource(), e.getAmount()));
    }

    @Override
    public void addVillagerTrade(ResourceLocation profession, int level, VillagerTrades.ItemListing listing) {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, VillagerTradesEvent.class, e -> {
            // A trade is added only when the given profession equals the id resolved from the
            // event's type. Events for every other profession return straight away.
            if (!profession.equals(BuiltInRegistries.f_256735_.m_7981_(e.getType()))) return;
            List<VillagerTrades.ItemListing> pool = e.getTrades().get(level);
            // If the trade map has no list for the requested level, the listing is dropped
            // silently instead of a new list being created.
            if (pool != null) pool.add(listing);
        });
    }
}
