/*
 * Holds a prebuilt Spell Engine effect entry for Galvanic Rush: its id, display name, description,
 * a beneficial custom effect in the shocked color, and a config carrying one movement speed
 * modifier of SPEED_PER_STAGE.
 */
package com.selberio.stormcaller.spell;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.shock.ShockedEffect;

import java.util.List;

import net.minecraft.class_1322;
import net.minecraft.class_2960;
import net.minecraft.class_4081;
import net.spell_engine.api.effect.CustomStatusEffect;
import net.spell_engine.api.effect.Effects;
import net.spell_engine.rpg_series.config.AttributeModifier;
import net.spell_engine.rpg_series.config.EffectConfig;

/**
 * GALVANIC RUSH — a beneficial effect granting +{@value #SPEED_PER_STAGE} movement speed per stage.
 */
public final class GalvanicRush {
    public static final class_2960 EFFECT_ID = Stormcaller.id("galvanic_rush");

    /** +5% movement speed per stage. */
    public static final float SPEED_PER_STAGE = 0.05f;

    /**
     * The attribute is named by its string id in the config, and the amount is SPEED_PER_STAGE, so
     * changing that constant changes the bonus this entry grants.
     */
    public static final Effects.Entry EFFECT = new Effects.Entry(
            EFFECT_ID, "Galvanic Rush", "Moving faster, charged by your own lightning",
            new CustomStatusEffect(class_4081.field_18271, ShockedEffect.COLOR),
            new EffectConfig(List.of(new AttributeModifier(
                    "minecraft:generic.movement_speed", SPEED_PER_STAGE,
                    class_1322.class_1323.field_6330))));

    /**
     * Only the static members are meant to be used.
     */
    private GalvanicRush() {}
}
