/*
 * Defines the four jewelry items and three relics, the two relic status effects, and the trinkets
 * config file that holds jewelry attributes, relic-effect attributes and ball lightning settings.
 * init loads the file, repairs and clamps the ball lightning section, seeds missing jewelry
 * entries with code defaults and saves it again. attributes then reads the jewelry values from
 * that map, and registerEffects hands the effects map to the effect registry. Relic items take no
 * attributes from here; each carries a spell id instead.
 */
package com.selberio.stormcaller.trinket;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.attribute.StormcallerAttributes;
import com.selberio.stormcaller.compat.slots.SlotCompat;
import com.selberio.stormcaller.config.SafeConfig;

import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.class_1814;
import net.minecraft.class_2960;
import net.minecraft.class_4081;
import net.spell_engine.api.effect.CustomStatusEffect;
import net.spell_engine.api.effect.Effects;
import net.spell_engine.rpg_series.config.AttributeModifier;
import net.spell_engine.rpg_series.config.EffectConfig;
import net.spell_power.api.SpellPowerMechanics;
import net.spell_power.api.SpellSchools;
import net.tiny_config.ConfigManager;

/**
 * The rings, necklaces and relics and the relic effects. The attributes of the jewelry are
 * written into the trinkets config on first start and read back from there.
 */
public final class StormcallerTrinkets {
	/**
	 * Only JEWELRY entries are seeded into the config's items map by init; RELIC entries rely on
	 * their spell.
	 */
	public enum Kind {
		JEWELRY,
		RELIC
	}

	/** One item; the attribute defaults only matter for jewelry. */
	public record Def(class_2960 id, Kind kind, String slot, class_1814 rarity, boolean fireResistant, class_2960 spell, EffectConfig defaults) {
	}

	/**
	 * Each id's string form is also the key of its entry in the config's items map.
	 */
	public static final class_2960 STORMHEART_RING = Stormcaller.id("stormheart_ring");
	public static final class_2960 STORMHEART_NECKLACE = Stormcaller.id("stormheart_necklace");
	public static final class_2960 THUNDERSTRIKE_RING = Stormcaller.id("thunderstrike_ring");
	public static final class_2960 THUNDERSTRIKE_NECKLACE = Stormcaller.id("thunderstrike_necklace");
	public static final class_2960 STATIC_LODESTONE = Stormcaller.id("static_lodestone");
	public static final class_2960 STORM_ORB = Stormcaller.id("storm_orb");
	public static final class_2960 CAGED_BALL_LIGHTNING = Stormcaller.id("caged_ball_lightning");

	/** The spells of the relics. */
	public static final class_2960 STATIC_LODESTONE_SPELL = Stormcaller.id("static_lodestone");
	public static final class_2960 STORM_ORB_SPELL = Stormcaller.id("storm_orb");
	/**
	 * Same id string as BallLightning.DELIVERY; here it names the relic's spell, there the
	 * delivery handler.
	 */
	public static final class_2960 BALL_LIGHTNING_SPELL = Stormcaller.id("ball_lightning");

	/** Default attribute multipliers of the jewelry. */
	private static final float UNIQUE_LIGHTNING = 0.08F;
	/**
	 * With ADD_MULTIPLIED_BASE, 0.03 adds 3% of the base value.
	 */
	private static final float UNIQUE_SHOCK_CHANCE = 0.03F;

	private static final float UNIQUE_HASTE = 0.03F;

	private static final float UNIQUE_CRIT_DAMAGE = 0.10F;

	/**
	 * Every jewelry entry calls its defaults method, so the ring and necklace get separate
	 * EffectConfig instances. Example: the Stormheart ring defaults to +8% lightning power, +3%
	 * shock chance and +3% haste, and the Thunderstrike pieces swap haste for +10% critical
	 * damage. Relics get a spell id, no defaults and no fire resistance.
	 */
	public static final List<Def> ITEMS = List.of(
			new Def(STORMHEART_RING, Kind.JEWELRY, "ring", class_1814.field_8903, true, null, stormheartDefaults()),
			new Def(STORMHEART_NECKLACE, Kind.JEWELRY, "necklace", class_1814.field_8903, true, null, stormheartDefaults()),
			new Def(THUNDERSTRIKE_RING, Kind.JEWELRY, "ring", class_1814.field_8903, true, null, thunderstrikeDefaults()),
			new Def(THUNDERSTRIKE_NECKLACE, Kind.JEWELRY, "necklace", class_1814.field_8903, true, null, thunderstrikeDefaults()),
			new Def(STATIC_LODESTONE, Kind.RELIC, "spell_trinket", class_1814.field_8906, false, STATIC_LODESTONE_SPELL, EffectConfig.EMPTY),
			new Def(STORM_ORB, Kind.RELIC, "spell_trinket", class_1814.field_8907, false, STORM_ORB_SPELL, EffectConfig.EMPTY),
			new Def(CAGED_BALL_LIGHTNING, Kind.RELIC, "spell_trinket", class_1814.field_8903, false, BALL_LIGHTNING_SPELL, EffectConfig.EMPTY));

	/**
	 * The relic effects with their default attributes; the config's "effects" map holds the attributes in use.
	 */
	private static final float STATIC_CHARGE_LIGHTNING = 0.15F;
	/**
	 * Static Charge defaults to +15% lightning power and +5% shock chance.
	 */
	private static final float STATIC_CHARGE_SHOCK_CHANCE = 0.05F;
	/**
	 * Storm Power defaults to +20% lightning power only.
	 */
	private static final float STORM_POWER_LIGHTNING = 0.20F;

	public static final Effects.Entry STATIC_CHARGE = new Effects.Entry(Stormcaller.id("static_charge"), "Static Charge", "Increases lightning spell power and shock chance", new CustomStatusEffect(class_4081.field_18271, 0xFFE066), new EffectConfig(List.of(AttributeModifier.multiply(SpellSchools.LIGHTNING.id, STATIC_CHARGE_LIGHTNING), AttributeModifier.multiply(StormcallerAttributes.SHOCK_CHANCE_ID, STATIC_CHARGE_SHOCK_CHANCE))));
	public static final Effects.Entry STORM_POWER = new Effects.Entry(Stormcaller.id("storm_power"), "Storm Power", "Increases lightning spell power", new CustomStatusEffect(class_4081.field_18271, 0x8FB8FF), new EffectConfig(List.of(AttributeModifier.multiply(SpellSchools.LIGHTNING.id, STORM_POWER_LIGHTNING))));

	public static class Config {
		public String _comment = "items: attributes of the rings and amulets, keyed by item id (operation "
				+ "ADD_MULTIPLIED_BASE, 0.08 means +8%). effects: attributes of the relic effects Static Charge "
				+ "(Static Lodestone) and Storm Power (Storm Orb). ball_lightning: see its own _comment. Read "
				+ "once at startup, changes need a restart. Keep the file of server and client equal (tooltips "
				+ "read the client file).";

		/**
		 * Keyed by item id string; a LinkedHashMap keeps entries in insertion order, so newly
		 * seeded jewelry follows ITEMS order.
		 */
		public LinkedHashMap<String, EffectConfig> items = new LinkedHashMap<>();
		public LinkedHashMap<String, EffectConfig> effects = new LinkedHashMap<>();
		public BallLightning.Config ball_lightning = new BallLightning.Config();
	}

	public static final ConfigManager<Config> CONFIG = new ConfigManager<>("trinkets", new Config())
			.builder()
			.setDirectory("stormcaller")
			.sanitize(true)
			.build();

	private StormcallerTrinkets() {
	}

	private static EffectConfig thunderstrikeDefaults() {
		return new EffectConfig(List.of(AttributeModifier.multiply(SpellSchools.LIGHTNING.id, UNIQUE_LIGHTNING), AttributeModifier.multiply(StormcallerAttributes.SHOCK_CHANCE_ID, UNIQUE_SHOCK_CHANCE), AttributeModifier.multiply(SpellPowerMechanics.CRITICAL_DAMAGE.id, UNIQUE_CRIT_DAMAGE)));
	}

	private static EffectConfig stormheartDefaults() {
		return new EffectConfig(List.of(AttributeModifier.multiply(SpellSchools.LIGHTNING.id, UNIQUE_LIGHTNING), AttributeModifier.multiply(StormcallerAttributes.SHOCK_CHANCE_ID, UNIQUE_SHOCK_CHANCE), AttributeModifier.multiply(SpellPowerMechanics.HASTE.id, UNIQUE_HASTE)));
	}

	public static void init() {
		SafeConfig.refresh(CONFIG);
		// A file that has the ball_lightning key set to null or missing leaves this field null;
		// BallLightning.config() also falls back to a fresh Config.
		if (CONFIG.value.ball_lightning == null) {
			CONFIG.value.ball_lightning = new BallLightning.Config();
		}
		// Clamping bounds each value and replaces non-finite ones with the default, e.g. speed 50
		// becomes 20 and a NaN speed becomes 2.
		CONFIG.value.ball_lightning.clamp();
		// jewelry entries are created with their defaults when missing
		for (Def def : ITEMS) {
			if (def.kind() == Kind.JEWELRY) {
				// putIfAbsent leaves an existing, possibly edited entry untouched; only missing
				// ids get code defaults.
				CONFIG.value.items.putIfAbsent(def.id().toString(), def.defaults());
			}
		}
		// Writes the seeded entries and clamped values back to the file.
		SafeConfig.save(CONFIG);
	}

	/** The item's attributes from the config, empty for relics and unknown items. */
	public static List<AttributeModifier> attributes(Def def) {
		// Returns whatever the map holds for this id, or an empty list when there is no entry.
		EffectConfig config = CONFIG.value.items.get(def.id().toString());
		return config != null ? config.selectedAttributes() : List.of();
	}

	/** Registers the relic effects with their configured attributes. */
	public static void registerEffects() {
		// The save after registration writes the current effects map back to the file.
		Effects.register(List.of(STATIC_CHARGE, STORM_POWER), CONFIG.value.effects);
		SafeConfig.save(CONFIG);
	}

	public static void registerItems() {
		// Items are registered only when SlotCompat reports itself loaded; otherwise this does
		// nothing.
		if (SlotCompat.isLoaded()) {
			SlotCompat.registerItems();
		}
	}
}
