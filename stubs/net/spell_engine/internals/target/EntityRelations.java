// Stand-in for Spell Engine's EntityRelations: whether a caster may harm or help an entity (self, owner and owned entities are allies).
package net.spell_engine.internals.target;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1676;
import net.minecraft.class_6025;
import net.spell_engine.entity.SummonedEntity;

import org.jetbrains.annotations.Nullable;

public final class EntityRelations {
    private EntityRelations() {
    }

    /**
     * Harmful actions are allowed on everything but the attacker itself and its allies; helpful ones on the
     * attacker, its allies, and (when aimed directly) anyone.
     */
    public static boolean actionAllowed(SpellTarget.FocusMode focusMode, SpellTarget.Intent intent,
                                        class_1309 attacker, class_1297 target) {
        if (target == attacker) {
            return intent == SpellTarget.Intent.HELPFUL;
        }
        // Only ownership makes allies in this stub; the real class also counts teammates and its
        // configured relations.
        boolean allied = allied(attacker, target);
        if (intent == SpellTarget.Intent.HARMFUL) {
            return !allied;
        }
        return allied || focusMode == SpellTarget.FocusMode.DIRECT;
    }

    /** Allies: one owns the other, or both have the same owner. */
    public static boolean allied(class_1297 a, class_1297 b) {
        class_1297 ownerA = ownerOf(a);
        class_1297 ownerB = ownerOf(b);
        return ownerA == b || ownerB == a || (ownerA != null && ownerA == ownerB);
    }

    @Nullable
    public static class_1297 ownerOf(class_1297 entity) {
        if (entity instanceof SummonedEntity summoned) {
            return summoned.getOwner();
        }
        if (entity instanceof class_6025 tameable) {
            return tameable.method_35057();
        }
        if (entity instanceof class_1676 projectile) {
            return projectile.method_24921();
        }
        return null;
    }
}
