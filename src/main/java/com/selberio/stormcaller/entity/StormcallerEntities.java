/*
 * Builds four summonable entity types with the class_1300 builder and a config manager holding
 * summoned-entity attributes, then registers them. registerEntities refreshes SUMMON_CONFIG
 * through SafeConfig, registers each type under its id in class_7923.field_41177, hooks attribute
 * lookup for the storm elemental, and finally saves the config. The attribute lookup reads
 * SUMMON_CONFIG.value on every call and falls back to a freshly built defaults() entry when the
 * loaded config has none for the type.
 */
package com.selberio.stormcaller.entity;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.config.SafeConfig;

import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.spell_engine.api.spell.summon.SummonedEntities;
import net.spell_engine.api.spell.summon.SummonedEntityConfig;
import net.spell_power.api.SpellSchools;
import net.tiny_config.ConfigManager;

/**
 * Registers our custom summoned entities and their default config.
 */
public final class StormcallerEntities {
    private StormcallerEntities() {}

    /**
     * Each id's path matches the string passed to method_5905 on its type, and registerEntities
     * pairs ids with types by hand, so a rename has to touch both places.
     */
    public static final class_2960 STORM_CLOUD_ID = Stormcaller.id("storm_cloud");
    public static final class_2960 STORM_ELEMENTAL_ID = Stormcaller.id("storm_elemental");
    public static final class_2960 STATIC_FIELD_ID = Stormcaller.id("static_field");
    public static final class_2960 BALL_LIGHTNING_ID = Stormcaller.id("ball_lightning");

    public static final class_1299<StormCloudEntity> STORM_CLOUD =
            class_1299.class_1300.<StormCloudEntity>method_5903(StormCloudEntity::new, class_1311.field_17715)
                    .method_17687(6.0f, 0.5f)
                    .method_19947()
                    .method_27299(128)
                    .method_27300(20)
                    .method_5905("storm_cloud");

    public static final class_1299<StaticFieldEntity> STATIC_FIELD =
            class_1299.class_1300.<StaticFieldEntity>method_5903(StaticFieldEntity::new, class_1311.field_17715)
                    .method_17687(5.0f, 0.5f)
                    .method_19947()
                    .method_27299(64)
                    .method_27300(20)
                    .method_5905("static_field");

    /**
     * BALL_LIGHTNING is the only type here with the extra method_5904 call, and it uses the
     * smallest range value of the four.
     */
    public static final class_1299<BallLightningEntity> BALL_LIGHTNING =
            class_1299.class_1300.<BallLightningEntity>method_5903(BallLightningEntity::new, class_1311.field_17715)
                    .method_17687(0.8f, 0.8f)
                    .method_19947()
                    .method_5904()
                    .method_27299(8)
                    .method_27300(4)
                    .method_5905("ball_lightning");

    /**
     * Unlike the other three builders, this chain has no method_19947 call, and this is the only
     * type whose attributes registerEntities wires to the config.
     */
    public static final class_1299<StormElementalEntity> STORM_ELEMENTAL =
            class_1299.class_1300.<StormElementalEntity>method_5903(StormElementalEntity::new, class_1311.field_17715)
                    .method_17687(0.8f, 1.9f)
                    .method_27299(64)
                    .method_27300(3)
                    .method_5905("storm_elemental");

    /**
     * defaults() runs while this field initializes, which works because STORM_ELEMENTAL_ID is
     * declared, and so initialized, earlier in the class.
     */
    public static final ConfigManager<SummonedEntityConfig> SUMMON_CONFIG =
            new ConfigManager<>("summoned_entities", defaults())
                    .builder()
                    .setDirectory("stormcaller")
                    .schemaVersion(1)
                    .sanitize(true)
                    .build();

    /**
     * Returns a new object each call with a single entry keyed by the storm elemental id's string
     * form: common attributes (30.0, 0.25, 4.0), follow range 32.0, and a lightning-school custom
     * attribute of 1.0.
     */
    private static SummonedEntityConfig defaults() {
        var cfg = new SummonedEntityConfig();
        var elemental = new SummonedEntityConfig.Entry();
        elemental.common = new SummonedEntityConfig.CommonAttributes(30.0, 0.25, 4.0);
        elemental.common.follow_range = 32.0;
        elemental.custom.add(new SummonedEntityConfig.CustomAttribute(SpellSchools.LIGHTNING.id.toString(), 1.0));
        cfg.entries.put(STORM_ELEMENTAL_ID.toString(), elemental);
        return cfg;
    }

    public static void registerEntities() {
        // Migrate/update the bundled config before the first summon reads it.
        SafeConfig.refresh(SUMMON_CONFIG);
        class_2378.method_10230(class_7923.field_41177, STORM_CLOUD_ID, STORM_CLOUD);
        class_2378.method_10230(class_7923.field_41177, STATIC_FIELD_ID, STATIC_FIELD);
        class_2378.method_10230(class_7923.field_41177, STORM_ELEMENTAL_ID, STORM_ELEMENTAL);
        class_2378.method_10230(class_7923.field_41177, BALL_LIGHTNING_ID, BALL_LIGHTNING);

        // The lambda runs at lookup time rather than here, so it sees whatever SUMMON_CONFIG.value
        // holds then; when that lacks an entry, a whole new defaults() is built on each call just
        // to read one entry.
        SummonedEntities.registerAttributes(STORM_ELEMENTAL_ID, STORM_ELEMENTAL, type -> {
            var config = SUMMON_CONFIG.value;
            var entry = config.entryFor(type);
            return entry != null ? entry : defaults().entryFor(type);
        });
        // Persist the migrated config.
        SafeConfig.save(SUMMON_CONFIG);
    }
}
