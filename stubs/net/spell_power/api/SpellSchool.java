// Stand-in for Spell Power's SpellSchool: a magic school with its id, its spell power attribute and its damage type.
package net.spell_power.api;

import net.minecraft.class_1320;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

public class SpellSchool {
    public final class_2960 id;
    /** The attribute holding the entity's spell power of this school. */
    public final class_6880<class_1320> attribute;
    /** The damage type of this school's spell damage (same id as the school). */
    public final class_5321<class_8110> damageType;

    public SpellSchool(class_2960 id, class_6880<class_1320> attribute) {
        this.id = id;
        this.attribute = attribute;
        this.damageType = class_5321.method_29179(class_7924.field_42534, id);
    }

    @Override
    public String toString() {
        return "SpellSchool[" + id + "]";
    }
}
