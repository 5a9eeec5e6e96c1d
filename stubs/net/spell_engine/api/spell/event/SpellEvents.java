// Stand-in for Spell Engine's SpellEvents: the cast and projectile-launch events the engine fires.
package net.spell_engine.api.spell.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.entity.SpellProjectile;
import net.spell_engine.internals.casting.SpellCast;

import org.jetbrains.annotations.Nullable;

public final class SpellEvents {
    /** Fired when a caster starts casting a spell and when it releases it (before the delivery). */
    public static final Event<SpellCastEvent> SPELL_CAST = new Event<>();
    /** Fired when a spell projectile has been created, before it is added to the world. */
    public static final Event<ProjectileLaunch> PROJECTILE_SHOOT = new Event<>();

    private SpellEvents() {
    }

    @FunctionalInterface
    public interface SpellCastEvent {
        void onSpellCast(Args args);

        record Args(class_1309 caster, class_6880<Spell> spell, List<class_1297> targets, SpellCast.Action action) {
        }
    }

    @FunctionalInterface
    public interface ProjectileLaunch {
        void onProjectileLaunch(ProjectileLaunchEvent event);
    }

    public record ProjectileLaunchEvent(SpellProjectile projectile, class_1309 caster, class_6880<Spell> spellEntry,
                                        @Nullable class_1297 target) {
    }

    /** A list of listeners, called in registration order. */
    public static final class Event<T> {
        private final List<T> listeners = new CopyOnWriteArrayList<>();

        public void register(T listener) {
            listeners.add(listener);
        }

        public void invoke(Consumer<T> call) {
            for (T listener : listeners) {
                call.accept(listener);
            }
        }
    }
}
