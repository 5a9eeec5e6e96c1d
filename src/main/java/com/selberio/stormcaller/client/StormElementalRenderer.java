package com.selberio.stormcaller.client;

import com.selberio.stormcaller.entity.StormElementalEntity;
import com.selberio.stormcaller.fx.client.ElementalPose;
import com.selberio.stormcaller.fx.client.PuffGlows;
import com.selberio.stormcaller.fx.client.StormcallerClientConfig;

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
 * The storm elemental, drawn only from puff quads: a torso and head of puff
 * mass, two arm chains and a vortex skirt. Part positions come from
 * {@link ElementalPose}; the charged core lights the torso puffs around it.
 */
public class StormElementalRenderer extends class_897<StormElementalEntity> {

	private enum Part {
		TORSO, HEAD, ARM_LEFT, ARM_RIGHT, VORTEX
	}

	/**
	 * One body puff. Phase also drives the vortex position and the form-in swirl. Delay (0 to
	 * 0.35) staggers form-in.
	 */
	private record Puff(
			Part part,
			class_243 local, // body-frame position (torso/head) or offset added to the part's anchor
			double t,        // 0 .. 1 along the arm or vortex
			float size,
			float shade,
			float alpha,
			float phase,
			float delay,
			int variant,
			class_243 dir,    // dissolution drift direction
			boolean detail    // hidden at distance or in reduced mode
	) {
	}

	private static final double DETAIL_DISTANCE = 24.0;

	/**
	 * Layouts per entity id, cleared wholesale once more than 64 are held.
	 */
	private final Map<Integer, List<Puff>> layouts = new HashMap<>();

	public StormElementalRenderer(class_5617.class_5618 context) {
		super(context);
		field_4673 = 0.4f;
	}

	@Override
	public void method_3936(StormElementalEntity entity, float entityYaw, float tickDelta,
			class_4587 stack, class_4597 provider, int light) {
		// Invisible elementals draw nothing, shadow included.
		if (entity.method_5767()) {
			return;
		}
		var pose = ElementalPose.of(entity, tickDelta);
		if (pose.vanish >= 1f) {
			return;
		}
		// detail falls away with distance: skip the detail puffs and enlarge
		// the rest slightly so the silhouette keeps its fullness
		var camera = field_4676.field_4686.method_19326();
		// Squared distances are compared, so this tests beyond 24 blocks without a square root.
		var far = pose.base.method_1025(camera) > DETAIL_DISTANCE * DETAIL_DISTANCE;
		var reduced = far || StormcallerClientConfig.reduced();
		var sizeScale = reduced ? 1.15f : 1.0f;
		// hurt: red tint over the whole body
		var flash = pose.hurt * 0.6f;
		var pulse = 0.5f + 0.5f * class_3532.method_15374(pose.age * 0.12f);
		// core light: pulsing, boosted by the pose's core boost
		var coreBrightness = ((0.15f + 0.10f * pulse) + 0.6f * pose.coreBoost);
		// seeded per tick: hurt jitter changes each tick
		var shake = class_5819.method_43049(entity.method_5628() * 131L + entity.field_6012);
		var style = PuffQuads.style(provider, stack, field_4676.method_24197(), light);
		if (style == null) {
			return;
		}
		var base = PuffQuads.baseColor(entity.method_37908(), tickDelta, style);
		var motion = PuffQuads.motion(style);
		var puffs = layoutFor(entity.method_5628());
		// The index i is the shader-shade key, so the order build() produces must stay stable.
		for (var i = 0; i < puffs.size(); i++) {
			var puff = puffs.get(i);
			if (puff.detail() && reduced) {
				continue;
			}
			var flutter = 0.025 * motion;
			var sway = flutter * Math.sin(pose.age * 0.07 * motion + puff.phase());
			var swayY = flutter * Math.sin(pose.age * 0.09 * motion + puff.phase() * 1.3);
			var swayZ = flutter * Math.sin(pose.age * 0.06 * motion + puff.phase() * 0.7);
			var local = switch (puff.part()) {
				case TORSO, HEAD -> puff.local();
				case ARM_LEFT -> pose.armLocal(true, puff.t()).method_1019(puff.local());
				case ARM_RIGHT -> pose.armLocal(false, puff.t()).method_1019(puff.local());
				case VORTEX -> pose.vortexLocal(puff.t(), puff.phase()).method_1019(puff.local());
			};
			local = local.method_1031(sway, swayY, swayZ);
			// height ramp for the shader shade
			var height01 = (float) (local.field_1351 / 1.6);
			var size = puff.size() * sizeScale;
			var alpha = puff.alpha();
			// form-in (spawn): puffs move from a swirl near the centre into
			// place and grow from small
			if (pose.appear < 1f) {
				// With the largest delay, 0.35, the input is 1.35 - 0.35 = 1.0 at appear 1, so
				// every puff has arrived by then.
				var progress = PuffQuads.smooth(pose.appear * 1.35f - puff.delay());
				var swirl = puff.phase() * 3.0 + pose.age * 0.35;
				// Nucleus height runs from 0.10 to 0.60 as phase goes from 0 to 6.28.
				var nucleus = new class_243(Math.cos(swirl) * 0.55, 0.10 + 0.50 * (puff.phase() / 6.28),
						Math.sin(swirl) * 0.55);
				local = nucleus.method_35590(local, progress);
				size *= 0.4f + 0.6f * progress;
				// Alpha reaches full at appear 0.5, before the puffs are in place.
				alpha *= class_3532.method_15363(pose.appear * 2.0f, 0f, 1f);
			}
			if (pose.vanish > 0f) {
				local = local.method_1019(puff.dir().method_1021(pose.vanish * 1.3))
						.method_1031(0, pose.vanish * 0.5, 0);
				// At vanish 0.5, alpha is scaled by 0.5^1.3 ≈ 0.41 and size by 1.2.
				alpha *= (float) Math.pow(1f - pose.vanish, 1.3);
				size *= 1f + 0.4f * pose.vanish;
			}
			// Trailing lag reaches 0.8 at arm tips and 1 at the vortex end; torso and head do not
			// lag.
			var trailing = switch (puff.part()) {
				case ARM_LEFT, ARM_RIGHT -> puff.t() * 0.8;
				case VORTEX -> puff.t();
				default -> 0.0;
			};
			var world = pose.offset(local, puff.part() == Part.HEAD, trailing);
			if (pose.hurt > 0f) {
				world = world.method_1031(
						(shake.method_43058() - 0.5) * 0.1 * pose.hurt,
						(shake.method_43058() - 0.5) * 0.1 * pose.hurt,
						(shake.method_43058() - 0.5) * 0.1 * pose.hurt);
			}
			var glow = PuffGlows.glowAt(entity.method_5628(), pose.base.method_1019(world), tickDelta);
			// torso puffs near the core point get the core's light
			if (puff.part() == Part.TORSO) {
				// Measured on the pre-shake local position. Full core light at distance 0, half at
				// 0.2, none from 0.4.
				var coreDistance = local.method_1022(ElementalPose.CORE);
				glow += coreBrightness
						* (float) class_3532.method_15350(1.0 - coreDistance / 0.4, 0.0, 1.0);
			}
			stack.method_22903();
			stack.method_22904(world.field_1352, world.field_1351, world.field_1350);
			stack.method_22907(style.facing());
			// per-puff baked shade + the shader shade keyed to height
			var shade = puff.shade() + PuffQuads.shaderShade(style, height01, i);
			PuffQuads.quad(style, stack.method_23760(), size, base, shade, glow, alpha,
					puff.variant(), HURT, flash,
					PuffQuads.breath(style, pose.age, puff.phase()));
			stack.method_22909();
		}
		super.method_3936(entity, entityYaw, tickDelta, stack, provider, light);
	}

	private List<Puff> layoutFor(int entityId) {
		var cached = layouts.get(entityId);
		if (cached != null) {
			return cached;
		}
		if (layouts.size() > 64) {
			layouts.clear();
		}
		var built = build(entityId);
		layouts.put(entityId, built);
		return built;
	}

	/** Red tint color used while hurt. */
	private static final float[] HURT = {0.78f, 0.12f, 0.10f};

	/** All local-frame; the render loop adds the moving anchors. */
	private static List<Puff> build(int entityId) {
		var random = class_5819.method_43049(entityId * 7919L + 4242L);
		var puffs = new ArrayList<Puff>();
		// ---- torso ----
		{
			// shoulder lumps
			for (var side = -1; side <= 1; side += 2) {
				// Shoulder lumps at x = ±0.30, always drawn.
				puffs.add(puff(random, Part.TORSO, new class_243(0.30 * side, 1.30, 0), 0,
						0.22f, -0.05f, 0.96f, false));
			}
			// upper-centre lump
			puffs.add(puff(random, Part.TORSO, new class_243(0, 1.38, 0), 0,
					0.16f, -0.06f, 0.96f, false));
			// Indices 8 to 13 are detail, so reduced mode keeps 8 of these 14 plus the three
			// lumps.
			for (var i = 0; i < 14; i++) {
				var local = inEllipsoid(random, new class_243(0, 1.12, 0), 0.28, 0.22, 0.16);
				puffs.add(puff(random, Part.TORSO, local, 0,
						0.20f + random.method_43057() * 0.06f,
						-0.05f + random.method_43057() * 0.03f,
						0.95f, i >= 8));
			}
		}
		// ---- head ----
		for (var i = 0; i < 7; i++) {
			var local = inEllipsoid(random, ElementalPose.HEAD_CENTER, 0.11, 0.10, 0.10);
			puffs.add(puff(random, Part.HEAD, local, 0,
					0.15f + random.method_43057() * 0.04f, -0.07f,
					0.97f, i >= 5));
		}
		// ---- arms: tapering chains ----
		for (var arm : new Part[] {Part.ARM_LEFT, Part.ARM_RIGHT}) {
			// t steps 0 to 1 in sixths. Size tapers 0.18 to 0.11 and alpha 0.94 to 0.78. Odd links
			// are detail.
			for (var i = 0; i < 7; i++) {
				var t = i / 6.0;
				var jitter = new class_243((random.method_43058() - 0.5) * 0.03,
						(random.method_43058() - 0.5) * 0.03,
						(random.method_43058() - 0.5) * 0.03);
				puffs.add(puff(random, arm, jitter, t,
						class_3532.method_16439((float) t, 0.18f, 0.11f),
						-0.03f,
						class_3532.method_16439((float) t, 0.94f, 0.78f),
						i % 2 == 1));
			}
		}
		// ---- vortex skirt ----
		for (var i = 0; i < 18; i++) {
			// 18 points give t steps of 1/17, ending exactly at 1.
			var t = i / 17.0;
			var jitter = new class_243((random.method_43058() - 0.5) * 0.03,
					(random.method_43058() - 0.5) * 0.03,
					(random.method_43058() - 0.5) * 0.03);
			puffs.add(puff(random, Part.VORTEX, jitter, t,
					class_3532.method_16439((float) t, 0.22f, 0.08f),
					class_3532.method_16439((float) t, -0.03f, 0.03f),
					class_3532.method_16439((float) t, 0.92f, 0.60f),
					i % 2 == 1));
		}
		return puffs;
	}

	private static Puff puff(class_5819 random, Part part, class_243 local, double t,
			float size, float shade, float alpha, boolean detail) {
		// Draw order matters: three draws for dir, then phase, delay and variant. Reordering
		// reshuffles every layout for the same id. Dir's vertical part is drawn from -0.2 to 0.4,
		// biasing the drift upward.
		var dir = new class_243(random.method_43058() - 0.5, random.method_43058() * 0.6 - 0.2,
				random.method_43058() - 0.5).method_1029();
		return new Puff(part, local, t, size, shade, alpha,
				random.method_43057() * 6.28f, random.method_43057() * 0.35f,
				random.method_43048(4), dir, detail);
	}

	private static class_243 inEllipsoid(class_5819 random, class_243 center,
			double rx, double ry, double rz) {
		var u = random.method_43058() * 2 - 1;
		var phi = random.method_43058() * Math.PI * 2;
		// cbrt of 0.35..1 gives 0.70..1 of the radii, keeping puffs in the outer shell. A uniform
		// u with a uniform phi spreads the directions evenly.
		var rad = Math.cbrt(0.35 + 0.65 * random.method_43058());
		var w = Math.sqrt(1 - u * u);
		return center.method_1031(
				Math.cos(phi) * w * rad * rx,
				u * rad * ry,
				Math.sin(phi) * w * rad * rz);
	}

	@Override
	public class_2960 method_3931(StormElementalEntity entity) {
		return PuffQuads.TEXTURE;
	}
}
