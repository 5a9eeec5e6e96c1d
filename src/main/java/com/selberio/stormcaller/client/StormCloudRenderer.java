package com.selberio.stormcaller.client;

import com.selberio.stormcaller.entity.StormCloudEntity;
import com.selberio.stormcaller.fx.client.PuffGlows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_5819;
import net.minecraft.class_897;

/**
 * The storm cloud: a patch of puffs around the entity, built from a seeded
 * layout per entity id. A core disc, a band of crown puffs above it and a few
 * stragglers hanging below the underside slowly spin and wobble.
 */
public class StormCloudRenderer extends class_897<StormCloudEntity> {

	/**
	 * One puff in polar form around the entity: angle and distance in the horizontal plane, y
	 * measured from the cloud base; phase offsets its wobble.
	 */
	private record Puff(
			double angle,
			double distance,
			double y,
			float size,
			float shade,
			float alpha,
			float phase,
			int variant
	) {
	}

	private record Layout(float radius, List<Puff> puffs) {
	}

	/** Very slow rolling spin (rad/tick) so the cloud reads alive, not static. */
	private static final float SPIN = 0.0025F;
	/** Puff wobble (rad/tick) — a subtle breathing of the silhouette. */
	private static final float WOBBLE_RATE = 0.05F;
	/** Wobble amplitude in puff-centre world units. */
	private static final double WOBBLE_STRENGTH = 0.07;
	/** Ticks of the build-up swell when the cloud appears. */
	private static final int APPEAR_TICKS = 14;
	/** Ticks of the fade-out on despawn. */
	private static final int FADE_TICKS = 10;

	/**
	 * Layouts keyed by entity id. The map is cleared wholesale once it holds more than 64 entries,
	 * so ids of removed clouds cannot pile up.
	 */
	private final Map<Integer, Layout> layouts = new HashMap<>();

	public StormCloudRenderer(class_5617.class_5618 context) {
		super(context);
		// no shadow
		field_4673 = 0f;
	}

	@Override
	public void method_3936(StormCloudEntity cloud, float entityYaw, float tickDelta,
			class_4587 stack, class_4597 provider, int light) {
		var radius = cloud.radius();
		// A radius at or below 0.1 draws nothing at all, not even the super call.
		if (radius <= 0.1f) {
			return;
		}
		var layout = layoutFor(cloud, radius);
		var cloudBase = cloud.cloudBase();
		var age = cloud.field_6012 + tickDelta;
		// growth: puffs swell in after spawning; once despawning starts they
		// fade out over FADE_TICKS
		var growth = PuffQuads.smooth(age / APPEAR_TICKS);
		var alpha = 1f;
		// A negative clientDespawnStart means not despawning. Five ticks after the start, alpha =
		// 1 - 5/10 = 0.5. From ten ticks on it is 0 and the next check returns.
		if (cloud.clientDespawnStart >= 0) {
			alpha = class_3532.method_15363(1f
							- (cloud.field_6012 - cloud.clientDespawnStart + tickDelta) / FADE_TICKS,
					0f, 1f);
		}
		if (alpha <= 0f) {
			return;
		}
		var style = PuffQuads.style(provider, stack, field_4676.method_24197(), light);
		if (style == null) {
			return;
		}
		var base = PuffQuads.baseColor(cloud.method_37908(), tickDelta, style);
		var motion = PuffQuads.motion(style);
		// Spin grows with age and is scaled by the style's motion factor. At motion 1, 100 ticks
		// turn the cloud by 0.25 rad.
		var spin = age * SPIN * motion;
		var origin = cloud.method_19538();
		for (var puff : layout.puffs()) {
			var angle = puff.angle() + spin;
			var x = Math.cos(angle) * puff.distance();
			var z = Math.sin(angle) * puff.distance();
			var y = cloudBase + puff.y()
					+ Math.sin(age * WOBBLE_RATE * motion + puff.phase()) * WOBBLE_STRENGTH * motion;
			// puffs start smaller and grow to full size with the build-up
			var swell = 0.35f + 0.65f * growth;
			var size = puff.size() * swell;
			// each puff samples the glow at its own world position
			var glow = PuffGlows.glowAt(cloud.method_5628(), origin.method_1031(x, y, z), tickDelta);
			var puffAlpha = puff.alpha() * growth * alpha;
			stack.method_22903();
			stack.method_22904(x, y, z);
			stack.method_22907(style.facing());
			// shading baked per puff + the style's height-keyed shade
			var shade = puff.shade() + PuffQuads.shaderShade(style,
					(float) ((puff.y() + 0.30) / 1.5), Float.floatToIntBits(puff.phase()));
			PuffQuads.quad(style, stack.method_23760(), size, base, shade, glow, puffAlpha,
					puff.variant(), null, 0f, PuffQuads.breath(style, age, puff.phase()));
			stack.method_22909();
		}
		super.method_3936(cloud, entityYaw, tickDelta, stack, provider, light);
	}

	private Layout layoutFor(StormCloudEntity cloud, float radius) {
		var existing = layouts.get(cloud.method_5628());
		// The layout is rebuilt only when the radius moves by 0.05 or more, so small radius
		// changes keep the same puffs.
		if (existing != null && Math.abs(existing.radius() - radius) < 0.05f) {
			return existing;
		}
		if (layouts.size() > 64) {
			layouts.clear();
		}
		var layout = new Layout(radius, build(cloud.method_5628(), radius));
		layouts.put(cloud.method_5628(), layout);
		return layout;
	}

	/**
	 * Keyed on the entity id so the layout is stable across renders but
	 * different between simultaneous clouds; rebuilt when the radius changes.
	 */
	private static List<Puff> build(int entityId, float radius) {
		// The same id always seeds the same layout.
		var random = class_5819.method_43049(entityId * 7919L + 17L);
		var puffs = new ArrayList<Puff>();
		// puff size follows the radius, clamped
		var denseScale = class_3532.method_15363(radius / 4f, 0.8f, 1.3f);
		// Core count: radius 3 gives round(12.6) = 13, within 10..140. That makes 6 crown puffs
		// (13 / 2) and 4 stragglers (max(4, 13 / 3)).
		var coreCount = class_3532.method_15340(Math.round(1.4f * radius * radius), 10, 140);
		// core disc
		for (var i = 0; i < coreCount; i++) {
			// sqrt distribution = uniform density over the disc, golden-angle spacing
			var distance = radius * 0.9 * Math.sqrt((i + 0.5) / coreCount);
			// 2.39996 rad is the golden-angle step, jittered by up to 0.4 rad. Core distance stays
			// within 0.9 of the radius.
			var angle = i * 2.39996 + random.method_43058() * 0.4;
			// higher towards the centre, with per-puff spread
			var y = 0.10
					+ random.method_43058() * 0.35
					+ (1.0 - distance / radius) * 0.35;
			puffs.add(new Puff(angle, distance, y,
					(1.15f + random.method_43057() * 0.50f) * denseScale,
					random.method_43057() * 0.06f - 0.03f,
					0.90f, random.method_43057() * 6.28f, random.method_43048(4)));
		}
		// crown: puffs piled above the core
		for (var i = 0; i < coreCount / 2; i++) {
			// The square root of a uniform draw spreads the crown evenly over a disc of 0.7
			// radius.
			var distance = radius * 0.7 * Math.sqrt(random.method_43058());
			var y = 0.60
					+ random.method_43058() * 0.45
					+ (1.0 - distance / radius) * 0.30;
			puffs.add(new Puff(random.method_43058() * Math.PI * 2, distance, y,
					(0.90f + random.method_43057() * 0.40f) * denseScale,
					0.05f, 0.85f, random.method_43057() * 6.28f, random.method_43048(4)));
		}
		// a few stragglers overhanging the underside
		for (var i = 0; i < Math.max(4, coreCount / 3); i++) {
			// Stragglers sit 0.15 to 0.30 below the base, out to 0.95 of the radius.
			var distance = radius * 0.95 * Math.sqrt(random.method_43058());
			puffs.add(new Puff(random.method_43058() * Math.PI * 2, distance,
					-0.15 - random.method_43058() * 0.15,
					(0.85f + random.method_43057() * 0.35f) * denseScale,
					-0.07f, 0.80f, random.method_43057() * 6.28f, random.method_43048(4)));
		}
		return puffs;
	}

	@Override
	public class_2960 method_3931(StormCloudEntity entity) {
		return PuffQuads.TEXTURE;
	}
}
