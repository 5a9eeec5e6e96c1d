/*
 * Registers game objects by keeping one DeferredRegister per registry and namespace, made and
 * bound to the mod bus on first use and reused afterwards. It also hooks RegisterEvent and the
 * attribute events for later steps. Every method but creativeTabBuilder reaches the mod bus, so
 * NeoForgeMod.init must run first.
 */
package com.selberio.stormcaller.platform;

import com.selberio.stormcaller.platform.services.IRegistryHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * NeoForge platform registration: a {@link DeferredRegister} per (registry, namespace), created and
 * bound to the mod bus on first use, and bus events for the post-registration hooks.
 */
public class NeoForgeRegistryHelper implements IRegistryHelper {

    private final Map<String, DeferredRegister<?>> registers = new HashMap<>();

    @Override
    public <T> Holder<T> register(ResourceKey<? extends Registry<T>> registry, ResourceLocation id, Supplier<? extends T> factory) {
        // For example, an item with id stormcaller:spark gives the key minecraft:item|stormcaller,
        // so all stormcaller items share one register.
        String key = registry.location() + "|" + id.getNamespace();
        // The key includes the registry, so a stored register always serves the same registry that
        // T belongs to.
        @SuppressWarnings("unchecked")
        DeferredRegister<T> deferred = (DeferredRegister<T>) registers.computeIfAbsent(key, k -> {
            DeferredRegister<T> created = DeferredRegister.create(registry, id.getNamespace());
            created.register(NeoForgeMod.modBus());
            return created;
        });
        return deferred.register(id.getPath(), factory);
    }

    @Override
    public void onRegister(ResourceKey<? extends Registry<?>> registry, Runnable action) {
        NeoForgeMod.modBus().addListener(RegisterEvent.class, event -> {
            // RegisterEvent fires once per registry, and the action runs only for the matching
            // one.
            if (event.getRegistryKey().equals(registry)) {
                action.run();
            }
        });
    }

    @Override
    public CreativeModeTab.Builder creativeTabBuilder() {
        // Returns the plain vanilla builder with no platform hooks added.
        return CreativeModeTab.builder();
    }

    @Override
    public void addPlayerAttribute(Holder<Attribute> attribute) {
        NeoForgeMod.modBus().addListener(EntityAttributeModificationEvent.class, event -> {
            // Guard against adding the attribute twice.
            if (!event.has(EntityType.PLAYER, attribute)) {
                event.add(EntityType.PLAYER, attribute);
            }
        });
    }
}
