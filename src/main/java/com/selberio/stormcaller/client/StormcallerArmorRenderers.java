/*
 * Registers a geo armor renderer for four Stormcaller robe sets: the public register() pairs each
 * item set with its model id and a texture name, and the private overload turns them into a
 * glowing GeoArmorRenderer attached to that set's four pieces.
 */
package com.selberio.stormcaller.client;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.item.StormcallerItems;

import net.minecraft.class_1935;
import net.minecraft.class_2960;
import net.rpg_foundation.armor_api.client.ArmorRenderers;
import net.rpg_foundation.armor_api.client.GeoArmorRenderer;
import net.spell_engine.rpg_series.item.Armor;

/**
 * Wires the Stormcaller armor sets into Armor API's geo renderer. One call
 * registers every piece model; a new armor set is one more
 * {@link #register(Armor.Set, class_2960, String)} line here.
 */
public final class StormcallerArmorRenderers {
	/**
	 * Model ids are fixed constants, while the matching texture ids are built per call from the
	 * name passed to register.
	 */
	private static final class_2960 ROBE_MODEL = Stormcaller.id("geo/lightning_robe.geo.json");
	private static final class_2960 NETHERITE_ROBE_MODEL = Stormcaller.id("geo/netherite_lightning_robe.geo.json");
	private static final class_2960 FULGURITE_ROBE_MODEL = Stormcaller.id("geo/fulgurite_robe.geo.json");
	private static final class_2960 STORMWEAVE_ROBE_MODEL = Stormcaller.id("geo/stormweave_robe.geo.json");

	private StormcallerArmorRenderers() {
	}

	public static void register() {
		register(StormcallerItems.lightningRobe, ROBE_MODEL, "lightning_robe");
		register(StormcallerItems.netheriteLightningRobe, NETHERITE_ROBE_MODEL, "netherite_lightning_robe");
		register(StormcallerItems.fulguriteRobe, FULGURITE_ROBE_MODEL, "fulgurite_robe");
		register(StormcallerItems.stormweaveRobe, STORMWEAVE_ROBE_MODEL, "stormweave_robe");
	}

	private static void register(Armor.Set<?> set, class_2960 model, String texture) {
		// A null set is logged and skipped, so the remaining sets still get their renderers.
		if (set == null) {
			Stormcaller.LOGGER.error("Armor set {} is not registered, no armor renderer", texture);
			return;
		}
		// The name doubles as the texture path stem, e.g. "fulgurite_robe" becomes
		// Stormcaller.id("textures/armor/fulgurite_robe.png").
		var renderer = GeoArmorRenderer
				.of(model, Stormcaller.id("textures/armor/" + texture + ".png"))
				.glow();
		// Head, chest, legs and feet all share this one renderer instance.
		ArmorRenderers.register(renderer, new class_1935[] {set.head, set.chest, set.legs, set.feet});
	}
}
