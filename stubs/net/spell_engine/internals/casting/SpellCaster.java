// Stand-in for Spell Engine's SpellCaster: the caster side of a player (its spell cooldowns).
package net.spell_engine.internals.casting;

import net.minecraft.class_1309;

public final class SpellCaster {
    private SpellCaster() {
    }

    /** Implemented by the player class. */
    public interface Player {
        default SpellCooldownManager getCooldownManager() {
            return SpellCooldownManager.of((class_1309) this);
        }
    }
}
