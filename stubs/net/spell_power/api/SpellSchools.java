// Stand-in for Spell Power's SpellSchools: the registered schools (lightning here), each with its attribute and damage type.
package net.spell_power.api;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1320;
import net.minecraft.class_1329;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_8110;

import org.jetbrains.annotations.Nullable;

public final class SpellSchools {
    private static final Map<class_2960, SpellSchool> SCHOOLS = new LinkedHashMap<>();

    /**
     * Only lightning is registered in this stub, while Spell Power itself defines arcane, fire,
     * frost, healing, lightning and soul schools; any other school id stays unknown to getSchool
     * until register is called for it.
     */
    public static final SpellSchool LIGHTNING = register(class_2960.method_60655("spell_power", "lightning"));

    private SpellSchools() {
    }

    /** Registers the school's attribute (base 0) and damage type under the school id. */
    public static SpellSchool register(class_2960 id) {
        class_6880<class_1320> attribute = SpellPowerMechanics.attribute(id,
                new class_1329("attribute.name." + id.method_12836() + "." + id.method_12832(), 0.0, 0.0, 2048.0)
                        .method_26829(true));
        if (class_7923.DAMAGE_TYPE.method_10223(id) == null) {
            class_2378.method_10230(class_7923.DAMAGE_TYPE, id, new class_8110(id.method_12832(), 0.1F));
        }
        SpellSchool school = new SpellSchool(id, attribute);
        SCHOOLS.put(id, school);
        return school;
    }

    @Nullable
    public static SpellSchool getSchool(String id) {
        class_2960 parsed = class_2960.method_12829(id);
        return parsed == null ? null : SCHOOLS.get(parsed);
    }

    public static Collection<SpellSchool> all() {
        return Collections.unmodifiableCollection(SCHOOLS.values());
    }
}
