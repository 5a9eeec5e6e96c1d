/*
 * Connects the shared registration service to Forge. register lazily creates one DeferredRegister
 * per registry and namespace, attaches it to the mod bus, and returns the supplier that the
 * register produces. The other hooks add mod-bus listeners for register events and entity
 * attribute changes, so they need ForgeMod.init to have run. The register cache is per-instance
 * state. Creative tab builders and the stored-charge effect are created directly, without any
 * Forge event.
 */
package com.selberio.stormcaller.platform;

import com.selberio.stormcaller.platform.services.IRegistryHelper;
import com.selberio.stormcaller.shock.StoredChargeEffect;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Forge-side registry hooks: registration via a cached {@link DeferredRegister} per registry
 * and namespace, the per-registry {@link RegisterEvent}, {@link CreativeModeTab.Builder},
 * {@link EntityAttributeModificationEvent}, and the custom {@link StoredChargeEffect}.
 */
public class ForgeRegistryHelper implements IRegistryHelper {
    /**
     * Cached per (registry, namespace), so each {@link DeferredRegister} is created and attached
     * to the mod bus only once.
     */
    private final Map<String, DeferredRegister<?>> registers = new HashMap<>();

    @SuppressWarnings("unchecked")
    @Override
    public <T> Supplier<T> register(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation id,
                                    Supplier<? extends T> factory) {
        // The cache key joins a string from the registry key and the id's namespace with a bar, so
        // ids in one registry and namespace share a register, while a second namespace gets its
        // own.
        String cacheKey = registryKey.m_135782_() + "|" + id.m_135827_();
        DeferredRegister<T> register = (DeferredRegister<T>) registers.computeIfAbsent(cacheKey, k -> {
            DeferredRegister<T> dr = DeferredRegister.create(registryKey, id.m_135827_());
            // Attaching inside computeIfAbsent ties bus registration to first creation, so later
            // ids under the same key reuse the register that is already attached.
            dr.register(ForgeMod.modBus());
            return dr;
        });
        // The entry is named by the id's path, and the returned supplier only yields the object
        // once Forge has run the registration.
        return register.register(id.m_135815_(), factory);
    }

    @Override
    public void onRegister(ResourceKey<? extends Registry<?>> registryKey, Runnable whenRegistering) {
        // RegisterEvent is fired per-registry; filter before acting.
        ForgeMod.modBus().addListener(EventPriority.NORMAL, false, RegisterEvent.class, event -> {
            // RegisterEvent fires once per registry, so the callback runs only for the event whose
            // key equals registryKey.
            if (event.getRegistryKey().equals(registryKey)) whenRegistering.run();
        });
    }

    @Override
    public CreativeModeTab.Builder creativeTabBuilder() {
        return CreativeModeTab.builder();
    }

    @Override
    public void addPlayerAttribute(Supplier<Attribute> attribute) {
        // EntityAttributeModificationEvent is mod-bus.
        ForgeMod.modBus().addListener(EventPriority.NORMAL, false, EntityAttributeModificationEvent.class, event -> {
            // The has check keeps the attribute from being added a second time when that entity
            // type already has it.
            if (!event.has(EntityType.f_20532_, attribute.get())) {
                event.add(EntityType.f_20532_, attribute.get());
            }
        });
    }

    @Override
    public MobEffect storedChargeEffect(MobEffectCategory category, int color) {
        return new StoredChargeEffect(category, color);
    }
}
