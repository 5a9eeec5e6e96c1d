/*
 * Adapts each platform-neutral hook to a listener on the NeoForge game event bus. Every call adds
 * one new listener, which unwraps the NeoForge event and hands the plain values (server, player,
 * entity, damage) to the caller's callback. The player hooks pass only server-side players and
 * drop any other entity. Priorities set the order of listeners on a shared event: the late flag
 * picks LOW, while the early datapack hook and the item-attribute hook pick HIGHEST. Listeners are
 * never removed, so calling a method twice makes its callback run twice.
 */
package com.selberio.stormcaller.platform;

import com.selberio.stormcaller.platform.services.IEventsHelper;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;

/**
 * NeoForge: maps the platform-neutral event hooks onto listeners on the NeoForge game-event bus.
 */
public class NeoForgeEventsHelper implements IEventsHelper {

    @Override
    public void onServerTickEnd(Consumer<MinecraftServer> listener) {
        // Post fires once per server tick, after that tick's work, so the listener sees the state
        // the tick left.
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> listener.accept(event.getServer()));
    }

    @Override
    public void onServerAboutToStart(Consumer<MinecraftServer> listener) {
        NeoForge.EVENT_BUS.addListener(ServerAboutToStartEvent.class, event -> listener.accept(event.getServer()));
    }

    @Override
    public void onServerStopped(Consumer<MinecraftServer> listener) {
        NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, event -> listener.accept(event.getServer()));
    }

    @Override
    public void onPlayerLoggedIn(Consumer<ServerPlayer> listener, boolean late) {
        // With late set, LOW priority makes the callback run after NORMAL-priority login
        // listeners, such as those added by this method with late unset. The false argument means
        // cancelled events are not delivered.
        NeoForge.EVENT_BUS.addListener(
                late ? EventPriority.LOW : EventPriority.NORMAL,
                false,
                PlayerEvent.PlayerLoggedInEvent.class,
                event -> {
                    if (event.getEntity() instanceof ServerPlayer player) {
                        listener.accept(player);
                    }
                }
        );
    }

    @Override
    public void onPlayerLoggedOut(Consumer<ServerPlayer> listener) {
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedOutEvent.class, event -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                listener.accept(player);
            }
        });
    }

    @Override
    public void onPlayerChangedDimension(Consumer<ServerPlayer> listener) {
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerChangedDimensionEvent.class, event -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                listener.accept(player);
            }
        });
    }

    @Override
    public void onPlayerTickEnd(Consumer<ServerPlayer> listener) {
        // Post fires after each player's own tick, and the check drops any player that is not a
        // ServerPlayer.
        NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, event -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                listener.accept(player);
            }
        });
    }

    /**
     * The late flag picks LOW over NORMAL, and onDatapackReloadedEarly uses HIGHEST on the same
     * event, so early callbacks run before both kinds.
     */
    @Override
    public void onDatapackReloaded(Consumer<MinecraftServer> listener, boolean late) {
        // A null player means a sync to all players after a reload, not a single player joining.
        NeoForge.EVENT_BUS.addListener(
                late ? EventPriority.LOW : EventPriority.NORMAL,
                false,
                OnDatapackSyncEvent.class,
                event -> {
                    if (event.getPlayer() == null) {
                        listener.accept(event.getPlayerList().getServer());
                    }
                }
        );
    }

    @Override
    public void onDatapackReloadedEarly(Consumer<MinecraftServer> listener) {
        NeoForge.EVENT_BUS.addListener(
                EventPriority.HIGHEST,
                false,
                OnDatapackSyncEvent.class,
                event -> {
                    if (event.getPlayer() == null) {
                        listener.accept(event.getPlayerList().getServer());
                    }
                }
        );
    }

    @Override
    public void onLivingDeath(BiConsumer<LivingEntity, DamageSource> listener) {
        // Unlike the player hooks, this has no filter: the callback gets every living entity's
        // death along with the damage source that caused it.
        NeoForge.EVENT_BUS.addListener(
                LivingDeathEvent.class,
                event -> listener.accept(event.getEntity(), event.getSource())
        );
    }

    /**
     * As the Post event, the listener only observes the outcome and cannot change the amount here.
     */
    @Override
    public void onLivingDamaged(LivingDamaged listener) {
        // Reports the damage that was actually applied.
        NeoForge.EVENT_BUS.addListener(
                LivingDamageEvent.Post.class,
                event -> listener.accept(event.getEntity(), event.getSource(), event.getNewDamage())
        );
    }

    @Override
    public void onIncomingDamage(IncomingDamage modifier) {
        // Each listener reads the amount left by any listener that ran before it and lets the
        // modifier return a new amount. It writes that amount back only when it differs: an amount
        // of 10 returned as 6 sets 6, while 10 returned as 10 leaves the event untouched.
        NeoForge.EVENT_BUS.addListener(
                LivingIncomingDamageEvent.class,
                event -> {
                    float amount = event.getAmount();
                    float changed = modifier.modify(event.getEntity(), event.getSource(), amount);
                    if (changed != amount) {
                        event.setAmount(changed);
                    }
                }
        );
    }

    @Override
    public void addVillagerTrade(ResourceLocation profession, int level, VillagerTrades.ItemListing listing) {
        // Each call adds its own listener, which fires for every profession. Trades land only in
        // the matching profession's pool for the given level, and a level with no pool in the map
        // drops the trade silently.
        NeoForge.EVENT_BUS.addListener(VillagerTradesEvent.class, event -> {
            if (!profession.equals(BuiltInRegistries.VILLAGER_PROFESSION.getKey(event.getType()))) {
                return;
            }
            List<VillagerTrades.ItemListing> pool = event.getTrades().get(level);
            if (pool != null) {
                pool.add(listing);
            }
        });
    }

    @Override
    public void onItemAttributeModifiers(ItemAttributeHook hook) {
        // HIGHEST priority lets the hook edit modifiers before other listeners see them. The
        // editor is a fresh view over this one event, so it only means something during the hook
        // call. Calling clearModifiers and then addModifier replaces the item's modifiers.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, ItemAttributeModifierEvent.class, event ->
                hook.modify(event.getItemStack(), new ItemAttributeEditor() {
                    @Override
                    public List<ItemAttributeModifiers.Entry> modifiers() {
                        return event.getModifiers();
                    }

                    @Override
                    public void addModifier(Holder<Attribute> attribute,
                                            AttributeModifier modifier,
                                            EquipmentSlotGroup slot) {
                        event.addModifier(attribute, modifier, slot);
                    }

                    @Override
                    public void clearModifiers() {
                        event.clearModifiers();
                    }
                })
        );
    }
}
