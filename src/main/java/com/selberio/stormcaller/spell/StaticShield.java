package com.selberio.stormcaller.spell;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.config.SafeConfig;

import java.util.List;

import net.minecraft.class_1291;
import net.minecraft.class_1297;
import net.minecraft.class_1322;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_4081;
import net.spell_engine.api.effect.CustomStatusEffect;
import net.spell_engine.api.effect.Effects;
import net.spell_engine.api.effect.Synchronized;
import net.spell_engine.api.entity.SpellEntityPredicates;
import net.spell_engine.rpg_series.config.AttributeModifier;
import net.spell_engine.rpg_series.config.ConfigFile;
import net.spell_engine.rpg_series.config.EffectConfig;
import net.tiny_config.ConfigManager;

/**
 * The Static Shield status effect (strikes melee attackers with lightning and reduces
 * damage taken) and the melee-range entity predicate.
 */
public final class StaticShield {

	/** Effect id. */
	public static final class_2960 EFFECT_ID = Stormcaller.id("static_shield");
	/** Effect color (light yellow). */
	public static final int COLOR = 0xFFFF66;
	/** Damage-taken modifier the effect applies. */
	public static final float DAMAGE_TAKEN = -0.10F;

	/** The melee-range entity predicate id. */
	public static final class_2960 MELEE_RANGE = Stormcaller.id("melee_range");
	/** Default range when the predicate has no `param`. */
	public static final double DEFAULT_MELEE_RANGE = 4.0;

	public static final Effects.Entry EFFECT = new Effects.Entry(EFFECT_ID,
			"Static Shield",
			"Strikes melee attackers with lightning and reduces damage taken",
			new CustomStatusEffect(class_4081.field_18271, COLOR),
			new EffectConfig(List.of(new AttributeModifier(
					"spell_engine:damage_taken", DAMAGE_TAKEN,
					class_1322.class_1323.field_6330))));
	public static final ConfigManager<ConfigFile.Effects> EFFECTS_CONFIG =
			new ConfigManager<>("effects", new ConfigFile.Effects())
					.builder().setDirectory("stormcaller").sanitize(true).build();

	private StaticShield() { }

	/** Register the predicate. */
	public static void init() {
		SpellEntityPredicates.register(MELEE_RANGE, args ->
				withinGap(args.entity(), args.other(), parseRange(args.param())));
	}

	/** Mark the effect synchronized and register it and Galvanic Rush's effect with the
	 *  effects config. */
	public static void registerEffects() {
		// Synchronization is set before the effect is registered.
		Synchronized.configure(EFFECT.effect, true);
		// The file is reloaded before registration reads its effects list, so edits on disk are
		// used.
		SafeConfig.refresh(EFFECTS_CONFIG);
		Effects.register(List.of(EFFECT, GalvanicRush.EFFECT), EFFECTS_CONFIG.value.effects);
		// Saved after registration, so the file holds what registration used.
		SafeConfig.save(EFFECTS_CONFIG);
	}

	/** The Static Shield status effect (the {@link #EFFECT} entry's effect). */
	public static class_1291 effect() {
		return EFFECT.effect;
	}

	/** Whether two distinct entities' bounding boxes are at most `range` apart. */
	static boolean withinGap(class_1297 test, class_1297 other, double range) {
		// An entity is never in range of itself; a null on either side fails.
		if (test == null || other == null || test == other) return false;
		return gap(test.method_5829(), other.method_5829()) <= range;
	}

	/**
	 * Per-axis separation between the boxes, 0 where they overlap; e.g. x ranges [0,1] and [3,4]
	 * with overlapping y and z give 2.0.
	 */
	static double gap(class_238 a, class_238 b) {
		double dx = Math.max(0.0, Math.max(a.field_1323 - b.field_1320, b.field_1323 - a.field_1320));
		double dy = Math.max(0.0, Math.max(a.field_1322 - b.field_1325, b.field_1322 - a.field_1325));
		double dz = Math.max(0.0, Math.max(a.field_1321 - b.field_1324, b.field_1321 - a.field_1324));
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/**
	 * A blank or unparseable param falls back to 4.0; a negative or NaN range never passes, since
	 * the gap is never below 0 and NaN comparisons are false.
	 */
	private static double parseRange(String param) {
		if (param == null || param.isBlank()) return DEFAULT_MELEE_RANGE;
		try {
			return Double.parseDouble(param.trim());
		} catch (NumberFormatException e) {
			return DEFAULT_MELEE_RANGE;
		}
	}
}
