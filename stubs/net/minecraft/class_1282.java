// Stand-in for Minecraft's DamageSource (intermediary class_1282): the damage type key, the direct source and the attacker of a hit.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1282 {
    /**
     * Holds only the registry key of the damage type; Minecraft's DamageSource holds the registry
     * entry with the type's data.
     */
    private final class_5321<class_8110> type;
    @Nullable private final class_1297 source;
    @Nullable private final class_1297 attacker;

    /** A damage source of the given type whose direct source and attacker are the same entity (or none). */
    public class_1282(class_5321<class_8110> type, @Nullable class_1297 attacker) {
        this(type, attacker, attacker);
    }

    public class_1282(class_5321<class_8110> type, @Nullable class_1297 source, @Nullable class_1297 attacker) {
        this.type = type;
        this.source = source;
        this.attacker = attacker;
    }

    /** isOf */
    public boolean method_49708(class_5321<class_8110> key) {
        return type.equals(key);
    }

    /** getAttacker: the entity responsible (the caster, not the projectile). */
    @Nullable
    public class_1297 method_5529() {
        return attacker;
    }

    @Override
    public String toString() {
        return "DamageSource[" + type.method_29177() + "]";
    }
}
