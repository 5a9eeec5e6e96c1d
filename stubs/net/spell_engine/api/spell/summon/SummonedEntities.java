// Stand-in for Spell Engine's SummonedEntities: the attribute configs of summoned entity types, applied when one is summoned.
package net.spell_engine.api.spell.summon;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_1299;
import net.minecraft.class_1320;
import net.minecraft.class_1324;
import net.minecraft.class_2960;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.spell_engine.entity.SummonedEntity;

public final class SummonedEntities {
    private static final Map<class_1299<?>, Function<class_1299<?>, SummonedEntityConfig.Entry>> CONFIGS = new HashMap<>();

    private SummonedEntities() {
    }

    public static void registerAttributes(class_2960 id, class_1299<?> type,
                                          Function<class_1299<?>, SummonedEntityConfig.Entry> config) {
        CONFIGS.put(type, config);
    }

    /**
     * Sets the summon's base values from its type's entry (health, speed, attack damage, follow range, then the
     * custom attributes it has) and fills its health.
     */
    public static void applyAttributes(SummonedEntity entity) {
        Function<class_1299<?>, SummonedEntityConfig.Entry> source = CONFIGS.get(entity.method_5864());
        SummonedEntityConfig.Entry entry = source == null ? null : source.apply(entity.method_5864());
        if (entry == null) {
            return;
        }
        if (entry.common != null) {
            setBase(entity, class_5134.MAX_HEALTH, entry.common.max_health);
            setBase(entity, class_5134.field_23719, entry.common.movement_speed);
            setBase(entity, class_5134.ATTACK_DAMAGE, entry.common.attack_damage);
            if (entity.getBehaviour() != null) {
                entity.getBehaviour().followRange = entry.common.follow_range;
            }
        }
        if (entry.custom != null) {
            for (SummonedEntityConfig.CustomAttribute custom : entry.custom) {
                class_2960 attributeId = custom.id == null ? null : class_2960.method_12829(custom.id);
                class_7923.field_41190.method_55841(attributeId).ifPresent(attribute -> setBase(entity, attribute, custom.value));
            }
        }
        entity.setHealth(entity.getMaxHealth());
    }

    private static void setBase(SummonedEntity entity, class_6880<class_1320> attribute, double value) {
        class_1324 instance = entity.method_5996(attribute);
        if (instance != null) {
            instance.setBaseValue(value);
        }
    }
}
