package com.selberio.stormcaller.fx.client;

import com.selberio.stormcaller.entity.BallLightningEntity;
import com.selberio.stormcaller.entity.StormElementalEntity;
import com.selberio.stormcaller.fx.ArcStyle;
import com.selberio.stormcaller.fx.FxPayload;
import com.selberio.stormcaller.fx.StormcallerFx;
import com.selberio.stormcaller.platform.ClientServices;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.entity.SpellProjectile;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side runtime for Stormcaller's effects.
 *
 * <ul>
 *   <li><b>Client-only effects</b> (ball lightning, the elemental, spell projectile trails) are
 *       drawn right here from their entity's state. They are computed entirely on the client
 *       and cost nothing on the server.
 *   <li><b>Server-driven discrete events</b> (arcs, strike flashes, detonations) arrive as an
 *       {@link FxPayload} and are turned into effects by {@link #accept}.
 * </ul>
 *
 * <p>Everything draws into the {@link FxRenderTypes#ARC} buffer.
 */
public final class FxClient {

	/**
	 * Kept in insertion order, so the first arc found while iterating is the oldest one, which
	 * addArc relies on when it evicts. Ticking, rendering and the add methods all work on this one
	 * list.
	 */
	private static final List<Effect> EFFECTS = new ArrayList<>();
	private static final class_5819 RANDOM = class_5819.method_43047();

	/** Projectile trails shorten and fade out inside this camera distance. */
	private static final double MIN_CAMERA_DISTANCE = 1.8D;

	private FxClient() {}

	/** Wires the dispatcher, configures SpellEngine trails, and registers the render hooks. */
	public static void init() {
		ProjectileTrails.registerDefaults();

		StormcallerFx.setClientHandler(FxClient::accept);
		StormcallerFx.setBallHandler(BallLightningFx::accept);

		ClientServices.CLIENT.onClientTickEnd(() -> {
			tick();
			SummonFx.tick();
		});
		ClientServices.CLIENT.onLevelRenderAfterTranslucent(FxClient::render);

		ClientServices.CLIENT.onClientLoggingOut(() -> {
			EFFECTS.clear();
			PuffGlows.clear();
			BallLightningFx.clear();
		});
	}

	/** The number of arcs currently alive. */
	public static int activeArcs() {
		int n = 0;
		for (Effect e : EFFECTS) if (e.countsAsArc()) n++;
		return n;
	}

	/** Plays a payload locally, as if it had arrived from the server. */
	static void local(FxPayload payload) {
		accept(payload);
	}

	/** Builds effects from a server payload. */
	private static void accept(FxPayload payload) {
		class_638 world = class_310.method_1551().field_1687;
		if (world == null) return;
		boolean fancy = StormcallerClientConfig.arcsEnabled();
		// Seeded from the payload, so a given payload always gives the same flash sparks, impact
		// arc directions and lengths.
		class_5819 random = class_5819.method_43049(payload.seed());

		switch (payload.kind()) {
			case ARC -> {
				// Arcs respect the config toggle; the cloud flash below is ambient and always on.
				if (fancy) {
					addArc(new ArcFx(payload.a(), payload.b(), ArcStyle.byId(payload.style()), payload.size(), payload.seed()));
				}
				StormCloudFx.onArc(payload.a());
			}
			case FLASH -> addFlash(world, payload.a(), payload.size(), random);
			case IMPACT -> {
				addFlash(world, payload.a(), payload.size(), random);
				if (fancy) {
					for (int i = 0; i < payload.count(); i++) {
						// Scaling y by 0.7 before normalizing flattens the spread toward
						// horizontal. Lengths run from 0.7 to 1.5 times size.
						class_243 dir = new class_243(random.method_43059(), random.method_43059() * 0.7, random.method_43059()).method_1029();
						double len = payload.size() * (0.7 + random.method_43058() * 0.8);
						addArc(new ArcFx(payload.a(), payload.a().method_1019(dir.method_1021(len)), ArcStyle.CHAIN, 0.8f, random.method_43054()));
					}
				}
			}
			case STRIKE -> {
				class_243 ground = payload.a();
				if (fancy) {
					// The bolt top is jittered sideways around the ground point and raised by size
					// above it.
					class_243 top = ground.method_1031(random.method_43059() * 1.2, payload.size(), random.method_43059() * 1.2);
					addArc(new ArcFx(top, ground, ArcStyle.STRIKE, 1.0f, payload.seed()));
				}
				addFlash(world, ground.method_1031(0, 0.3, 0), 2.0f, random);
				// This is the same option check as hideFlash in addFlash. The sky flash is skipped
				// when that option is set or reduced mode is on.
				if (!class_310.method_1551().field_1690.method_41784().method_41753()
						&& !StormcallerClientConfig.reduced()) {
					// Brief sky flash.
					world.method_8509(2);
				}
			}
			case RING -> {
				if (fancy) addArc(new RingFx(payload.a(), payload.size(), payload.seed()));
			}
			default -> {
			}
		}
	}

	/** Adds a short arc crawling over an entity's body between two height fractions. */
	public static void addBodyArc(class_1297 entity, float minHeight,
			float maxHeight, float alpha, class_5819 random) {
		addBodyArc(entity, minHeight, maxHeight, alpha, 1.0f, false, random);
	}

	/** The full body-crawl variant: custom width and optional shock flag. */
	public static void addBodyArc(class_1297 entity, float minHeight,
			float maxHeight, float alpha, float widthScale, boolean shock,
			class_5819 random) {
		if (!StormcallerClientConfig.arcsEnabled()) return;
		addArc(new BodyArcFx(entity.method_5628(), entity.method_17681(), entity.method_17682(),
				minHeight, maxHeight, alpha, widthScale, shock, random.method_43054()));
	}

	/**
	 * An arc anchored to the elemental by id — current position, current silhouette, every frame
	 * for its life. The arc runs from the core to the given {@link ElementalPose.Anchor}.
	 */
	public static void addElementalArc(StormElementalEntity elemental,
			ElementalPose.Anchor target, float alpha, float width,
			class_5819 random) {
		if (!StormcallerClientConfig.arcsEnabled()) return;
		addArc(new AttachedArcFx(elemental.method_5628(), target, alpha, width, random.method_43054()));
	}

	/**
	 * An arc anchored to two ENTITIES by id, re-resolved every frame for its life (so moving mobs
	 * don't tear the strip). The target point is a fractional height of the entity's bounding box;
	 * ids that no longer resolve fall back to the given last-known points.
	 */
	static void addEntityArc(int fromId, class_243 fromFallback, int toId,
			class_243 toFallback, float toHeight, float coreWidth, float glowWidth,
			int lifeTicks, int branches, int seed) {
		if (!StormcallerClientConfig.arcsEnabled()) return;
		addArc(new EntityArcFx(fromId, fromFallback, toId, toFallback, toHeight, coreWidth,
				glowWidth, lifeTicks, branches, seed));
	}

	/** A free-floating arc between two points. */
	static void addFreeArc(class_243 a, class_243 b, ArcStyle style,
			float scale, int seed) {
		if (!StormcallerClientConfig.arcsEnabled()) return;
		addArc(new ArcFx(a, b, style, scale, seed));
	}

	/** A free-floating strike flash (detonation centers, bolt impacts). */
	static void addFlashAt(class_243 pos, float size,
			class_5819 random) {
		class_638 world = class_310.method_1551().field_1687;
		if (world != null) addFlash(world, pos, size, random);
	}

	/** A single spark flying along the given velocity. */
	static void addSpark(class_243 pos, class_243 velocity,
			int life, float length) {
		if (!StormcallerClientConfig.arcsEnabled()) return;
		EFFECTS.add(new SparkFx(pos, velocity, life, length));
	}

	/** Live shock body arcs. */
	public static int activeShockArcs() {
		int n = 0;
		for (Effect e : EFFECTS) if (e instanceof BodyArcFx b && b.shock) n++;
		return n;
	}

	/** Adds an arc, recycling the oldest arcs if at the configured cap. */
	private static void addArc(Effect effect) {
		int max = StormcallerClientConfig.maxArcs();
		// A cap of zero or below turns arcs off entirely, and the new effect is dropped.
		if (max <= 0) return;
		int current = activeArcs();
		if (current >= max) {
			// Evicts enough of the oldest arcs to leave room for one more. For example, 12 live
			// with a cap of 10 removes 3, which leaves 9, and the add brings it back to 10.
			// Flashes and sparks don't count as arcs, so they are never evicted here.
			int toRemove = current - max + 1;
			Iterator<Effect> it = EFFECTS.iterator();
			while (toRemove > 0 && it.hasNext()) {
				if (it.next().countsAsArc()) {
					it.remove();
					toRemove--;
				}
			}
		}
		EFFECTS.add(effect);
	}

	private static void addFlash(class_638 world, class_243 pos, float size, class_5819 random) {
		boolean hideFlash = class_310.method_1551().field_1690.method_41784().method_41753();
		boolean reduced = StormcallerClientConfig.reduced();
		// With size 2, both hideFlash and reduced give 2 * 0.6 * 0.8 = 0.96.
		float flashSize = size * (hideFlash ? 0.6f : 1.0f) * (reduced ? 0.8f : 1.0f);
		EFFECTS.add(new FlashFx(pos, flashSize, hideFlash ? 0.3f : 1.0f));
		// A few rising spark particles for coherence with the impact FX.
		int embers = Math.round((3 + 4 * size) * (reduced ? 0.5f : 1.0f) * (hideFlash ? 0.5f : 1.0f));
		for (int i = 0; i < embers; i++) {
			world.method_8406(class_2398.field_29644,
					pos.field_1352, pos.field_1351, pos.field_1350,
					random.method_43059() * 0.9,
					random.method_43059() * 0.9 + 0.3,
					random.method_43059() * 0.9);
		}
	}

	private static void tick() {
		class_310 mc = class_310.method_1551();
		// With no world there is nothing to anchor to, so everything pending is dropped.
		if (mc.field_1687 == null) {
			EFFECTS.clear();
			return;
		}
		// While this check holds, effects neither age nor expire.
		if (mc.method_1493()) return;
		EFFECTS.removeIf(effect -> {
			// Age goes up before the life check. An effect with life N gets tick() at ages 1 to
			// N-1 and is removed as age reaches N, so tick() never sees age 0.
			effect.age++;
			if (effect.age >= effect.life) return true;
			effect.tick();
			return false;
		});
	}

	private static void render(class_4587 pose, class_4184 camera, float partialTick) {
		class_310 mc = class_310.method_1551();
		class_638 world = mc.field_1687;
		if (world == null) return;

		class_243 cam = camera.method_19326();
		Matrix4f matrix = pose.method_23760().method_23761();
		class_4597.class_4598 consumers = mc.method_22940().method_23000();
		class_4588 vc = null;

		// The buffer is only requested once there is something to draw. The entity loop below
		// fetches it lazily for the same reason.
		if (!EFFECTS.isEmpty()) {
			vc = consumers.getBuffer(FxRenderTypes.ARC);
			Vector3f left = camera.method_35689();
			Vector3f up = camera.method_19336();
			RenderContext ctx = new RenderContext(vc, matrix, cam, left, up, partialTick,
					StormcallerClientConfig.reduced());
			for (Effect effect : EFFECTS) {
				effect.render(ctx);
			}
		}

		// SpellEngine projectile trails and Stormcaller client effects.
		for (class_1297 entity : world.method_18112()) {
			if (entity instanceof SpellProjectile projectile && !ProjectileTrails.isEmpty()) {
				ProjectileTrails.Trail trail = trailOf(projectile);
				if (trail != null) {
					if (vc == null) vc = consumers.getBuffer(FxRenderTypes.ARC);
					renderTrail(vc, matrix, cam, camera, projectile, trail, partialTick);
				}
			} else if (entity instanceof BallLightningEntity ball && BallLightningFx.visible(ball, cam)) {
				if (vc == null) vc = consumers.getBuffer(FxRenderTypes.ARC);
				BallLightningFx.render(vc, matrix, cam, camera.method_35689(),
					camera.method_19336(), ball, partialTick);
			} else if (entity instanceof StormElementalEntity elemental
					&& ElementalFx.visible(elemental, cam)) {
				if (vc == null) vc = consumers.getBuffer(FxRenderTypes.ARC);
				ElementalFx.render(vc, matrix, cam,
						camera.method_35689(),
						camera.method_19336(),
						elemental, partialTick);
			}
		}

		// The ARC batch is ended only if this frame actually requested its buffer.
		if (vc != null) {
			consumers.method_22994(FxRenderTypes.ARC);
		}
	}

	/** The trail for a projectile's spell, or null when the spell declares none. */
	private static ProjectileTrails.Trail trailOf(SpellProjectile projectile) {
		class_6880<Spell> entry = projectile.getSpellEntry();
		if (entry == null) return null;
		// Null when the holder carries no key or ProjectileTrails has no entry for that id.
		return entry.method_40230()
				.map(class_5321::method_29177)
				.map(ProjectileTrails::get)
				.orElse(null);
	}

	/** Draws a lightning trail behind the projectile (world space, driven by its motion). */
	private static void renderTrail(class_4588 vc, Matrix4f matrix, class_243 cam, class_4184 camera,
			SpellProjectile projectile, ProjectileTrails.Trail trail, float partialTick) {
		// The projectile origin sits at the feet — trails run from mid height.
		double chest = projectile.method_17682() * 0.5D;
		// Both positions are raised by half the projectile's height, so the motion vector is
		// unaffected.
		class_243 prevHead = new class_243(projectile.field_6014, projectile.field_6036 + chest, projectile.field_5969);
		class_243 nowHead = new class_243(projectile.method_23317(), projectile.method_23318() + chest, projectile.method_23321());
		class_243 head = prevHead.method_35590(nowHead, partialTick);

		class_243 motion = nowHead.method_1020(prevHead);
		double speed = motion.method_1033();
		class_243 back;
		// Below this speed the motion is too small to normalize reliably, so rotation supplies the
		// direction instead.
		if (speed > 1.0e-3) {
			back = motion.method_1021(1.0D / speed);
		} else {
			// Barely moving: direction from rotation.
			float yaw = projectile.method_36454() * 0.017453292F;
			float pitch = projectile.method_36455() * 0.017453292F;
			back = new class_243(class_3532.method_15374(yaw) * class_3532.method_15362(pitch),
					class_3532.method_15374(pitch),
					class_3532.method_15362(yaw) * class_3532.method_15362(pitch));
		}

		// The length grows with field_6012 at no less than 0.5 per step, never drops below 0.15,
		// and is capped by trail.length(). At speed 1.5, field_6012 2 and partial 0.5 it is 3.75
		// before the cap.
		double trailLength = Math.max(0.15D, Math.max(speed, 0.5D) * (projectile.field_6012 + partialTick));
		trailLength = Math.min(trail.length(), trailLength);

		// Fade in near the camera so a first-person caster never looks into the surge.
		double distance = head.method_1022(cam);
		double shrink = trailLength;
		// Shrinks by 30% per step until the tail is at least MIN_CAMERA_DISTANCE from the camera
		// or the length falls to 0.1. The loop ends because the length only decreases.
		while (shrink > 0.1D && head.method_1020(back.method_1021(shrink)).method_1022(cam) < MIN_CAMERA_DISTANCE) {
			shrink *= 0.7D;
		}
		// Alpha is 0 at 1.8 blocks from the camera and 1 at 4.3; a distance of 3.05 gives 0.5.
		float alpha = (float) class_3532.method_15350(
				(distance - MIN_CAMERA_DISTANCE) / 2.5D, 0.0D, 1.0D);
		if (alpha <= 0.01f || shrink <= 0.1D) return;

		boolean reduced = StormcallerClientConfig.reduced();
		float widthScale = reduced ? 0.7f : 1.0f;
		// The seed changes only when field_6012 changes, so every frame in between draws the same
		// jag.
		class_5819 random = class_5819.method_43049(projectile.method_5628() * 7919L + projectile.field_6012);
		class_243 tail = head.method_1020(back.method_1021(shrink));
		List<class_243> points = ArcGeometry.jagged(tail, head, trail.jag(), 0.25f, 0.3f, 10, random);
		ArcGeometry.strip(vc, matrix, cam, points, trail.coreWidth() * widthScale, trail.glowWidth() * widthScale,
				alpha, false);
		// A small bright head blob reads as the projectile itself.
		ArcGeometry.flash(vc, matrix, cam, head,
				camera.method_35689(),
				camera.method_19336(),
				trail.headGlow() * widthScale * (0.9f + random.method_43057() * 0.2f), alpha * 0.8f);
	}

	/** Per-frame render context. */
	private record RenderContext(class_4588 vc, Matrix4f matrix, class_243 cam,
			Vector3f left, Vector3f up, float partialTick, boolean reduced) {}

	/** An active effect. Subclasses implement {@link #render} and optionally {@link #tick}. */
	private abstract static class Effect {
		int age;
		final int life;

		Effect(int life) {
			this.life = life;
		}

		/** Whether this effect counts against the active-arc cap. */
		boolean countsAsArc() {
			return false;
		}

		void tick() {
		}

		abstract void render(RenderContext ctx);

		/** Linear fade across the lifetime, starting at full brightness. */
		float fade(float partialTick) {
			// A first render before any tick has age 0, which makes t negative; the clamp holds
			// that at 1. With life 5, age 1 at partial 0 gives full brightness and age 4 at
			// partial 1 gives 0. The max(1, ...) keeps a life of 1 from dividing by zero.
			float t = (age + partialTick - 1.0f) / Math.max(1.0f, life - 1.0f);
			return class_3532.method_15363(1.0f - t, 0.0f, 1.0f);
		}
	}

	/** A jagged bolt between two points. The arc regenerates periodically for the "live" flicker. */
	private static final class ArcFx extends Effect {
		private final class_243 from;
		private final class_243 to;
		private final ArcStyle style;
		private final float scale;
		private final int seed;
		private List<class_243> main;
		private List<List<class_243>> branches = List.of();

		ArcFx(class_243 from, class_243 to, ArcStyle style, float scale, int seed) {
			super(style.lifeTicks);
			this.from = from;
			this.to = to;
			this.style = style;
			this.scale = scale;
			this.seed = seed;
			rebuild();
		}

		@Override
		boolean countsAsArc() {
			return true;
		}

		@Override
		void tick() {
			// flickerTicks must not be zero, because the modulo would throw. The constructor
			// already built the age-0 shape.
			if (age % style.flickerTicks == 0) rebuild();
		}

		/** Regenerates the main bolt and its branches from a per-flicker seed. */
		private void rebuild() {
			// The seed only changes once per flicker window, so a rebuild inside the same window
			// reproduces the same bolt.
			class_5819 random = class_5819.method_43049(seed * 31L + (age / style.flickerTicks));
			float jag = style == ArcStyle.STRIKE ? 0.6f : 0.4f;
			main = ArcGeometry.jagged(from, to, style.jag, style.maxJag, jag, 40, random);
			// The count lands in [minBranches, maxBranches]. The bound passed here is at least 2
			// whenever the call runs.
			int count = style.minBranches + (style.maxBranches > style.minBranches
					? random.method_43048(style.maxBranches - style.minBranches + 1) : 0);
			// Reduced mode trades the branch forks for visual clarity.
			branches = StormcallerClientConfig.reduced() ? List.of()
					: ArcGeometry.branches(main, count, style.jag, style.maxJag,
					style == ArcStyle.STRIKE, random);
		}

		@Override
		void render(RenderContext ctx) {
			float alpha = fade(ctx.partialTick()) * (ctx.reduced() ? 0.75f : 1.0f);
			float glow = style.glowWidth * scale * (ctx.reduced() ? 0.6f : 1.0f);
			float core = style.coreWidth * scale;
			ArcGeometry.strip(ctx.vc(), ctx.matrix(), ctx.cam(), main, core, glow, alpha, false);
			for (List<class_243> branch : branches) {
				ArcGeometry.strip(ctx.vc(), ctx.matrix(), ctx.cam(), branch, core * 0.6f, glow * 0.6f,
						alpha * 0.85f, true);
			}
		}
	}

	/**
	 * An arc between two entities that RE-RESOLVES its endpoints every frame. The start sits at
	 * half the source's bounding-box height, the end at the given fraction of the target's
	 * bounding-box height (0 = feet, 1 = top). If an entity is gone, its last-known fallback point
	 * is used instead.
	 */
	private static final class EntityArcFx extends Effect {
		private final int fromId;
		private final class_243 fromFallback;
		private final int toId;
		private final class_243 toFallback;
		private final float toHeight;
		private final float coreWidth;
		private final float glowWidth;
		private final int branches;
		private final int seed;

		EntityArcFx(int fromId, class_243 fromFallback, int toId, class_243 toFallback, float toHeight,
				float coreWidth, float glowWidth, int lifeTicks, int branches, int seed) {
			super(lifeTicks);
			this.fromId = fromId;
			this.fromFallback = fromFallback;
			this.toId = toId;
			this.toFallback = toFallback;
			this.toHeight = toHeight;
			this.coreWidth = coreWidth;
			this.glowWidth = glowWidth;
			this.branches = branches;
			this.seed = seed;
		}

		@Override
		boolean countsAsArc() {
			return true;
		}

		/**
		 * A negative id or a removed or missing entity yields the fallback exactly as given, with
		 * no height fraction added.
		 */
		private static class_243 point(int id, class_243 fallback, float heightFraction, float partialTick) {
			class_638 world = class_310.method_1551().field_1687;
			class_1297 entity = world != null && id >= 0 ? world.method_8469(id) : null;
			if (entity == null || entity.method_31481()) return fallback;
			return new class_243(
					class_3532.method_16436(partialTick, entity.field_6014, entity.method_23317()),
					class_3532.method_16436(partialTick, entity.field_6036, entity.method_23318())
							+ entity.method_17682() * heightFraction,
					class_3532.method_16436(partialTick, entity.field_5969, entity.method_23321()));
		}

		@Override
		void render(RenderContext ctx) {
			float pt = ctx.partialTick();
			class_243 from = point(fromId, fromFallback, 0.5f, pt);
			class_243 to = point(toId, toFallback, toHeight, pt);
			// Re-jagged every tick — the bolt crackles rather than sliding.
			class_5819 random = class_5819.method_43049(seed * 31L + age);
			List<class_243> main = ArcGeometry.jagged(from, to, 0.12f, 0.45f, 0.35f, 30, random);
			float alpha = fade(ctx.partialTick()) * (ctx.reduced() ? 0.75f : 1.0f);
			float glow = glowWidth * (ctx.reduced() ? 0.6f : 1.0f);
			ArcGeometry.strip(ctx.vc(), ctx.matrix(), ctx.cam(), main, coreWidth, glow, alpha, false);
			if (ctx.reduced() || branches <= 0) return;
			for (List<class_243> branch : ArcGeometry.branches(main, branches, 0.12f, 0.45f, false, random)) {
				ArcGeometry.strip(ctx.vc(), ctx.matrix(), ctx.cam(), branch, coreWidth * 0.6f,
						glow * 0.6f, alpha * 0.85f, true);
			}
		}
	}

	/**
	 * One trembling lightning arc on a mob's body, re-resolved by entity id every frame. A partial
	 * ring path around the entity at a caller-chosen height band, jittered afresh every tick.
	 */
	private static final class BodyArcFx extends Effect {
		private final int entityId;
		private final float alpha;
		private final float widthScale;
		private final boolean shock;
		private final int seed;
		// The arc lives in ENTITY-RELATIVE space (offsets from the entity's position) and is
		// re-resolved against its interpolated position every frame, so it follows a moving target.
		private final double radius;
		private final double angle;
		private final double sweep;
		private final double startY;
		private final double endY;
		private List<class_243> offsets = List.of();

		BodyArcFx(int entityId, float width, float height, float minFrac, float maxFrac, float alpha,
				float widthScale, boolean shock, int seed) {
			// Body arcs live 5 ticks. While their entity is missing they draw nothing but still
			// count toward the arc cap until they expire.
			super(5);
			this.entityId = entityId;
			this.alpha = alpha;
			// The entity's width only feeds the radius below.
			this.widthScale = widthScale;
			this.shock = shock;
			this.seed = seed;
			class_5819 random = class_5819.method_43049(seed);
			// Sits 0.12 to 0.24 outside half the entity's width.
			this.radius = width * 0.5 + 0.12 + random.method_43058() * 0.12;
			this.angle = random.method_43058() * Math.PI * 2d;
			// Sweeps 50 to 110 degrees, clockwise or counter-clockwise at random.
			this.sweep = Math.toRadians(50 + random.method_43058() * 60) * (random.method_43056() ? 1 : -1);
			double baseY = height * minFrac;
			double topY = height * maxFrac;
			this.startY = baseY + random.method_43058() * (topY - baseY);
			// The end height stays within a quarter of the entity's height of the start and is
			// clamped into the requested band.
			this.endY = class_3532.method_15350(
					startY + (random.method_43058() * 2 - 1) * height * 0.25, baseY, topY);
			rebuild();
		}

		@Override
		boolean countsAsArc() {
			return true;
		}

		@Override
		void tick() {
			rebuild();
		}

		private void rebuild() {
			class_5819 random = class_5819.method_43049(seed * 31L + age);
			int segments = 7;
			List<class_243> points = new ArrayList<>(segments);
			for (int i = 0; i < segments; i++) {
				double t = i / (double) (segments - 1);
				double a = angle + sweep * t;
				// Pinning the ends keeps the arc's endpoints fixed while its interior jitters each
				// tick.
				double wobble = (i == 0 || i == segments - 1) ? 0.0 : 1.0; // pin the endpoints
				double r = radius + (random.method_43058() * 2 - 1) * 0.07 * wobble;
				double y = class_3532.method_16436(t, startY, endY) + (random.method_43058() * 2 - 1) * 0.09 * wobble;
				points.add(new class_243(Math.cos(a) * r, y, Math.sin(a) * r));
			}
			this.offsets = points;
		}

		@Override
		void render(RenderContext ctx) {
			class_638 world = class_310.method_1551().field_1687;
			class_1297 entity = world == null ? null : world.method_8469(entityId);
			if (entity == null || entity.method_31481()) return;
			float pt = ctx.partialTick();
			class_243 center = new class_243(
					class_3532.method_16436(pt, entity.field_6014, entity.method_23317()),
					class_3532.method_16436(pt, entity.field_6036, entity.method_23318()),
					class_3532.method_16436(pt, entity.field_5969, entity.method_23321()));
			List<class_243> points = new ArrayList<>(offsets.size());
			for (class_243 offset : offsets) points.add(center.method_1019(offset));
			float a = fade(pt) * alpha * (ctx.reduced() ? 0.75f : 1.0f);
			float w = widthScale * (ctx.reduced() ? 0.7f : 1.0f);
			ArcGeometry.strip(ctx.vc(), ctx.matrix(), ctx.cam(), points, 0.03f * w, 0.15f * w, a, false);
		}
	}

	/**
	 * An arc from the elemental's core to one of its pose anchors, re-resolved by entity id every
	 * frame.
	 */
	private static final class AttachedArcFx extends Effect {
		private final int entityId;
		private final ElementalPose.Anchor target;
		private final float alpha;
		private final float width;
		private final int seed;

		AttachedArcFx(int entityId, ElementalPose.Anchor target,
				float alpha, float width, int seed) {
			super(5);
			this.entityId = entityId;
			this.target = target;
			this.alpha = alpha;
			this.width = width;
			this.seed = seed;
		}

		@Override
		boolean countsAsArc() {
			return true;
		}

		@Override
		void render(RenderContext ctx) {
			class_638 world = class_310.method_1551().field_1687;
			class_1297 entity = world == null ? null : world.method_8469(entityId);
			if (!(entity instanceof StormElementalEntity elemental)
					|| elemental.method_31481()) {
				return;
			}
			ElementalPose pose = ElementalPose.of(elemental, ctx.partialTick());
			class_243 from = pose.anchor(ElementalPose.Anchor.CORE);
			class_243 to = pose.anchor(target);
			class_5819 random = class_5819.method_43049(seed * 31L + age);
			List<class_243> points = ArcGeometry.jagged(from, to, 0.18f, 0.16f, 0.12f, 12, random);
			// A vanish of 1 hides the arc completely.
			float a = fade(ctx.partialTick()) * alpha * (1f - pose.vanish)
					* (ctx.reduced() ? 0.75f : 1f);
			float w = width * (ctx.reduced() ? 0.7f : 1f);
			ArcGeometry.strip(ctx.vc(), ctx.matrix(), ctx.cam(), points, 0.03f * w, 0.15f * w, a, false);
		}
	}

	/**
	 * A single spark streaking along its velocity, decelerating as it dies. Rendered as a short,
	 * bright blue strip.
	 */
	private static final class SparkFx extends Effect {
		private class_243 pos;
		private class_243 previous;
		private final class_243 velocity;
		private final float length;

		SparkFx(class_243 pos, class_243 velocity, int life, float length) {
			super(life);
			this.pos = pos;
			this.previous = pos;
			this.velocity = velocity;
			this.length = length;
		}

		@Override
		void tick() {
			this.previous = pos;
			// Bleed speed away over the lifetime so the sparks fall apart instead of streaming.
			this.pos = pos.method_1019(velocity.method_1021(1.0 - age / (double) life));
		}

		@Override
		void render(RenderContext ctx) {
			class_243 head = previous.method_35590(pos, ctx.partialTick());
			// A zero velocity would not normalize, so the spark points straight up instead.
			class_243 dir = velocity.method_1027() < 1.0e-8 ? new class_243(0, 1, 0) : velocity.method_1029();
			List<class_243> points = List.of(head.method_1020(dir.method_1021(length)), head);
			float alpha = fade(ctx.partialTick());
			ArcGeometry.strip(ctx.vc(), ctx.matrix(), ctx.cam(), points, 0.018f, 0.09f, alpha, true,
					BallLightningFx.BLUE_R, BallLightningFx.BLUE_G, BallLightningFx.BLUE_B);
		}
	}

	/** A brief expanding burst of light at a point. */
	private static final class FlashFx extends Effect {
		private final class_243 pos;
		private final float size;
		private final float strength;

		FlashFx(class_243 pos, float size, float strength) {
			super(4);
			this.pos = pos;
			this.size = size;
			this.strength = strength;
		}

		@Override
		void render(RenderContext ctx) {
			float t = age + ctx.partialTick();
			// Starts at 45% of size and reaches full size at t = 1.5.
			float radius = size * (0.45f + 0.55f * Math.min(1.0f, t / 1.5f));
			// Unlike fade(), this fades linearly from t = 0 and reaches 0 at t = life.
			float alpha = class_3532.method_15363(1.0f - t / life, 0.0f, 1.0f) * strength;
			ArcGeometry.flash(ctx.vc(), ctx.matrix(), ctx.cam(), pos, ctx.left(), ctx.up(), radius, alpha);
		}
	}

	/**
	 * An expanding ring of lightning. Two sine harmonics plus per-point jitter make the loop
	 * irregular, and occasional outward or inward kicks break up the rim.
	 */
	private static final class RingFx extends Effect {
		/** Ticks to expand from nearly nothing to full radius. */
		private static final int EXPAND_TICKS = 5;

		private final class_243 center;
		private final float radius;
		private final int seed;
		private final double phase1;
		private final double phase2;
		private final int freq1;
		private final int freq2;

		RingFx(class_243 center, float radius, int seed) {
			super(9);
			this.center = center;
			this.radius = radius;
			this.seed = seed;
			class_5819 rand = class_5819.method_43049(seed);
			this.phase1 = rand.method_43058() * Math.PI * 2;
			this.phase2 = rand.method_43058() * Math.PI * 2;
			this.freq1 = 5 + rand.method_43048(4);
			this.freq2 = 11 + rand.method_43048(6);
		}

		@Override
		boolean countsAsArc() {
			return true;
		}

		@Override
		void render(RenderContext ctx) {
			float t = age + ctx.partialTick();
			// Ease out to full radius at full brightness, then fade.
			float expand = Math.min(1f, t / EXPAND_TICKS);
			// Quadratic ease-out, so halfway through the expansion the ring is at 75% of its
			// radius. The floor of 0.3 keeps the first frames visible.
			float r = radius * (1f - (1f - expand) * (1f - expand));
			r = Math.max(0.3f, r);
			float alpha = t < EXPAND_TICKS ? 1f
					: class_3532.method_15363(1f - (t - EXPAND_TICKS) / (life - EXPAND_TICKS), 0f, 1f);
			class_5819 rand = class_5819.method_43049(seed * 31L + age);
			// The point count scales with the ring's circumference.
			int segs = class_3532.method_15340((int) (r * Math.PI * 2 * 5), 40, 240);
			double amp1 = 0.03 + r * 0.015;
			double amp2 = 0.03 + r * 0.006;
			// The two harmonics spin in opposite directions, so the rim's shape keeps shifting.
			double spin = age * 0.35;
			List<class_243> pts = new ArrayList<>(segs + 1);
			for (int i = 0; i < segs; i++) {
				double a = (Math.PI * 2 * i) / segs;
				double off = amp1 * (0.6 * Math.sin(a * freq1 + phase1 + spin)
						+ 0.4 * Math.sin(a * freq2 + phase2 - spin))
						+ (rand.method_43058() * 2 - 1) * amp2;
				if (rand.method_43057() < 0.04f) { // an occasional kick off the rim
					off += (rand.method_43056() ? 1 : -1) * (0.05 + r * 0.012);
				}
				double radial = r + off;
				double dy = (rand.method_43058() * 2 - 1) * amp2 * 0.8;
				pts.add(center.method_1031(Math.cos(a) * radial, dy, Math.sin(a) * radial));
			}
			// Repeating the first point closes the loop.
			pts.add(pts.get(0));

			float widthScale = ctx.reduced() ? 0.7f : 1.0f;
			ArcGeometry.strip(ctx.vc(), ctx.matrix(), ctx.cam(), pts, 0.06f * widthScale,
					0.32f * widthScale, alpha * (ctx.reduced() ? 0.75f : 1.0f), false);
		}
	}
}
