// Stand-in for Spell Engine's mod initializer: loads spells and spell tags with the server data, ticks casts, cooldowns and scheduled impacts, and ends grants with the server.
package net.spell_engine;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.spell_engine.api.effect.SpellEngineEffects;
import net.spell_engine.api.entity.SpellEngineAttributes;
import net.spell_engine.api.spell.SpellDataComponents;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.entity.SpellCloud;
import net.spell_engine.entity.SpellProjectile;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.casting.SpellCooldownManager;
import net.spell_engine.internals.container.SpellContainerHelper;
import net.spell_engine.utils.WorldScheduler;

public class StandInMod implements ModInitializer {
    public static final class_2960 SPELLS_LISTENER = class_2960.method_60655("spell_engine", "spells");

    @Override
    public void onInitialize() {
        // Registers the engine's effect, attribute, component and entity types.
        SpellEngineEffects.STUN.hashCode();
        SpellEngineAttributes.DAMAGE_TAKEN.hashCode();
        SpellDataComponents.SPELL_CONTAINER.hashCode();
        SpellProjectile.TYPE.hashCode();
        SpellCloud.TYPE.hashCode();
        SpellRegistry.KEY.hashCode();

        ResourceManagerHelper.get(class_3264.field_14190).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return SPELLS_LISTENER;
            }

            @Override
            public void method_14491(class_3300 manager) {
                SpellRegistry.load(manager);
            }
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            SpellCooldownManager.tickAll();
            SpellExecution.tick();
            WorldScheduler.tickAll();
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> SpellContainerHelper.revokeAll());
    }
}
