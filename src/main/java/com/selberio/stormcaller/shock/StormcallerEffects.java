/*
 * Declares the mod's status effects: each static field calls effect(), which passes an id and a
 * factory to the platform registry service and keeps the returned holder. Registration therefore
 * happens when this class is initialized, and register() exists only to trigger that. Fields
 * initialize top to bottom, so STATIC_RAIN_PER_STAGE is set before STATIC_RAIN's factory uses it.
 */
package com.selberio.stormcaller.shock;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.platform.Services;
import com.selberio.stormcaller.spell.StormWardEffect;

import java.util.function.Supplier;

import net.minecraft.class_1291;
import net.minecraft.class_1322;
import net.minecraft.class_4081;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.spell_engine.api.effect.CustomStatusEffect;

public final class StormcallerEffects {
    public static final class_6880<class_1291> SHOCKED = effect("shocked", ShockedEffect::new);
    public static final class_6880<class_1291> SHOCK_SLOW = effect("shock_slow", ShockSlowEffect::new);
    /**
     * Shares ShockedEffect.COLOR, so charged roll shows the same color as a shock.
     */
    public static final class_6880<class_1291> CHARGED_ROLL = effect("charged_roll", () -> new CustomStatusEffect(class_4081.field_18271, ShockedEffect.COLOR));
    public static final class_6880<class_1291> EYE_OF_THE_STORM = effect("eye_of_the_storm", () -> new CustomStatusEffect(class_4081.field_18271, 0xC8E6FF));
    public static final class_6880<class_1291> STORM_WARD = effect("storm_ward", () -> new StormWardEffect(0x8FB8FF));
    /** STATIC RAIN: a harmful debuff lowering movement speed by 15% per stage. */
    public static final double STATIC_RAIN_PER_STAGE = 0.15;
    /**
     * The speed modifier is attached to the effect itself, so it is added and removed along with
     * the effect; the constant is negated so the effect slows rather than speeds.
     */
    public static final class_6880<class_1291> STATIC_RAIN = effect("static_rain", () -> new CustomStatusEffect(class_4081.field_18272, 0x7A8CB0)
            .method_5566(class_5134.field_23719, Stormcaller.id("static_rain"), -STATIC_RAIN_PER_STAGE, class_1322.class_1323.field_6330));
    public static final class_6880<class_1291> STORED_CHARGE = effect("stored_charge", () -> new CustomStatusEffect(class_4081.field_18271, 0xF2A93B));

    private StormcallerEffects() {}

    /** Forces class loading, which registers the effects. */
    public static void register() {}

    private static class_6880<class_1291> effect(String path, Supplier<? extends class_1291> factory) {
        // The factory is passed as a Supplier, so building the effect instance is left to the
        // registry service.
        return Services.REGISTRY.register(class_7924.field_41208, Stormcaller.id(path), factory);
    }
}
