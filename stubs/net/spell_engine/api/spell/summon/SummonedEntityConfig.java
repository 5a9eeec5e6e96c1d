// Stand-in for Spell Engine's SummonedEntityConfig: the attributes of summoned entity types, by type id (a versioned config file).
package net.spell_engine.api.spell.summon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1299;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.tiny_config.versioning.Versionable;

import org.jetbrains.annotations.Nullable;

public class SummonedEntityConfig implements Versionable {
    public int schema_version;
    public Map<String, Entry> entries = new LinkedHashMap<>();

    @Override
    public int getSchemaVersion() {
        return schema_version;
    }

    @Override
    public void setSchemaVersion(int version) {
        this.schema_version = version;
    }

    /** The entry of the type (by its registered id), or null. */
    @Nullable
    public Entry entryFor(class_1299<?> type) {
        class_2960 id = class_7923.field_41177.method_10221(type);
        return id == null ? null : entries.get(id.toString());
    }

    public static class Entry {
        public CommonAttributes common = new CommonAttributes();
        public List<CustomAttribute> custom = new ArrayList<>();
    }

    public static class CommonAttributes {
        public double max_health = 20;
        public double movement_speed = 0.25;
        public double attack_damage = 2;
        public double follow_range = 16;

        public CommonAttributes() {
        }

        public CommonAttributes(double max_health, double movement_speed, double attack_damage) {
            this.max_health = max_health;
            this.movement_speed = movement_speed;
            this.attack_damage = attack_damage;
        }
    }

    public static class CustomAttribute {
        public String id;
        public double value;

        public CustomAttribute() {
        }

        public CustomAttribute(String attributeId, double value) {
            this.id = attributeId;
            this.value = value;
        }
    }
}
