package com.selberio.stormcaller.trinket;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.config.StormcallerConfig;
import com.selberio.stormcaller.entity.BallLightningEntity;
import com.selberio.stormcaller.entity.StormcallerEntities;
import com.selberio.stormcaller.fx.BallFxPayload;
import com.selberio.stormcaller.fx.StormcallerFx;
import com.selberio.stormcaller.platform.Services;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.event.SpellHandlers;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.SpellExecution;

import org.jetbrains.annotations.Nullable;

/**
 * The Caged Ball Lightning relic and the Stormbringer Staff: custom spell deliveries that send a
 * {@link BallLightningEntity} ahead of the player. A player has at most one relic ball; staff balls are capped
 * by {@code ball_lightning.max_staff_balls} in the global server config, the oldest ones being replaced.
 */
public final class BallLightning {
	/** Spawns the relic ball when the relic spell is cast. */
	public static final class_2960 DELIVERY = Stormcaller.id("ball_lightning");
	/** The strike spell of a relic ball. */
	public static final class_2960 ZAP_SPELL = Stormcaller.id("ball_lightning_zap");
	/** The discharge spell of a relic ball. */
	public static final class_2960 DISCHARGE_SPELL = Stormcaller.id("ball_lightning_discharge");

	/** Spawns a staff ball when the staff spell is cast. */
	public static final class_2960 STAFF_DELIVERY = Stormcaller.id("ball_lightning_staff");
	/** The staff's spell. */
	public static final class_2960 STAFF_SPELL = Stormcaller.id("ball_lightning_staff");
	/** The strike spell of a staff ball. */
	public static final class_2960 STAFF_ZAP_SPELL = Stormcaller.id("ball_lightning_staff_zap");
	/** The discharge spell of a staff ball. */
	public static final class_2960 STAFF_DISCHARGE_SPELL = Stormcaller.id("ball_lightning_staff_discharge");

	/** Trace length of the staff's aim ray. */
	private static final double STAFF_AIM_DISTANCE = 48;

	/**
	 * Every field is clamped by clamp() at load, so the ranges in _comment are what the ball code
	 * receives.
	 */
	public static class Config {
		public String _comment = "Ball Lightning of the Caged Ball Lightning relic and of the Stormbringer Staff. "
				+ "speed: blocks per second (0 to 20). duration_seconds: lifetime (0.5 to 120). "
				+ "pulse_seconds: time between two lightning pulses (0.05 to 60). range: enemies whose hitbox is "
				+ "this close to the ball center can be struck (0 to 16). max_targets: enemies struck per pulse, "
				+ "nearest first (0 to 16). spawn_distance: the ball appears this many blocks in front of the "
				+ "player (0 to 8). Chance, cooldown, damage and shock chance are in the spell files (data pack), "
				+ "the most staff balls at once in config/stormcaller/server.json (ball_lightning.max_staff_balls).";

		public float speed = 2;
		public float duration_seconds = 10;
		public float pulse_seconds = 0.5F;
		public float range = 4;
		public int max_targets = 3;
		public float spawn_distance = 1.5F;

		/**
		 * Out-of-range values are pulled to the nearest bound. NaN or infinite values fall back to
		 * the field default. For example, speed 35 becomes 20 and duration_seconds NaN becomes 10.
		 * max_targets is an int, so it is only bounded.
		 */
		void clamp() {
			speed = clamp(speed, 0, 20, 2);
			duration_seconds = clamp(duration_seconds, 0.5F, 120, 10);
			pulse_seconds = clamp(pulse_seconds, 0.05F, 60, 0.5F);
			range = clamp(range, 0, 16, 4);
			max_targets = Math.max(0, Math.min(16, max_targets));
			spawn_distance = clamp(spawn_distance, 0, 8, 1.5F);
		}

		private static float clamp(float value, float min, float max, float fallback) {
			// Math.max and Math.min pass NaN through, so non-finite input needs the explicit
			// fallback.
			return Float.isFinite(value) ? Math.max(min, Math.min(max, value)) : fallback;
		}
	}

	/** Each player's relic ball, if it is loose. */
	private final static Map<UUID, BallLightningEntity> ACTIVE = new HashMap<>();
	/** Each player's staff balls, oldest first. */
	private final static Map<UUID, Deque<BallLightningEntity>> STAFF = new HashMap<>();

	private BallLightning() {
	}

	public static void init() {
		SpellHandlers.registerCustomDelivery(DELIVERY, BallLightning::deliver);
		SpellHandlers.registerCustomDelivery(STAFF_DELIVERY, BallLightning::deliverStaff);

		// The maps are static and outlive a world. Clearing them on stop keeps entities of a
		// stopped server out of the next one.
		Services.EVENTS.onServerStopped(server -> {
			ACTIVE.clear();
			STAFF.clear();
		});
		// A dying player loses both the relic ball and all staff balls.
		Services.EVENTS.onLivingDeath((entity, source) -> {
			if (entity instanceof class_3222 player) {
				endAll(player.method_5667());
			}
		});
		Services.EVENTS.onPlayerLoggedOut(player -> endAll(player.method_5667()));
		Services.EVENTS.onPlayerChangedDimension(player -> endAll(player.method_5667()));
	}

	public static Config config() {
		Config config = StormcallerTrinkets.CONFIG.value.ball_lightning;
		// With no ball_lightning section the defaults apply, and they already lie inside the clamp
		// ranges.
		return config != null ? config : new Config();
	}

	public static int maxStaffBalls() {
		return StormcallerConfig.get(StormcallerConfig.BALL_MAX_STAFF_BALLS);
	}

	/** The player's relic ball, if it is loose in this world. */
	@Nullable
	public static BallLightningEntity activeBall(UUID player) {
		BallLightningEntity ball = ACTIVE.get(player);
		// A removed ball counts as absent even while the map still holds it, so a new relic cast
		// can succeed.
		return ball == null || ball.method_31481() ? null : ball;
	}

	/** The player's staff balls that are still loose, oldest first. */
	public static List<BallLightningEntity> staffBalls(UUID player) {
		Deque<BallLightningEntity> balls = STAFF.get(player);
		if (balls == null) {
			return List.of();
		}
		// Removed balls are pruned here as a side effect. The copy lets callers end balls while
		// iterating, even if that takes them out of the deque.
		balls.removeIf(class_1297::method_31481);
		return List.copyOf(balls);
	}

	private static void endAll(UUID player) {
		BallLightningEntity ball = activeBall(player);
		if (ball != null) {
			ball.ownerDied();
		}
		for (BallLightningEntity staffBall : staffBalls(player)) {
			staffBall.ownerDied();
		}
	}

	/** Removes a ball from its owner's registry, staff or relic. */
	public static void forget(BallLightningEntity ball) {
		// A ball without an owner id was never registered, so there is nothing to remove.
		UUID owner = ball.ownerId();
		if (owner == null) {
			return;
		}
		// Two-argument remove only drops the entry if it still maps to this ball, so a stale ball
		// cannot evict a newer relic ball.
		ACTIVE.remove(owner, ball);
		Deque<BallLightningEntity> balls = STAFF.get(owner);
		if (balls != null) {
			balls.remove(ball);
			// Empty deques are dropped so players without staff balls leave no map entry.
			if (balls.isEmpty()) {
				STAFF.remove(owner);
			}
		}
	}

	/** The strike spell of a ball from the given source. */
	@Nullable
	public static class_6880<Spell> zapSpell(class_1937 level, BallLightningEntity.Source source) {
		return spell(level, source == BallLightningEntity.Source.STAFF ? STAFF_ZAP_SPELL : ZAP_SPELL);
	}

	/** The discharge spell of a ball from the given source. */
	@Nullable
	public static class_6880<Spell> dischargeSpell(class_1937 level, BallLightningEntity.Source source) {
		return spell(level, source == BallLightningEntity.Source.STAFF ? STAFF_DISCHARGE_SPELL : DISCHARGE_SPELL);
	}

	@Nullable
	private static class_6880<Spell> spell(class_1937 level, class_2960 id) {
		// The result is null when the id is not in the spell registry of this level, for instance
		// when a data pack leaves it out.
		return SpellRegistry.from(level).method_55841(id).orElse(null);
	}

	/** Relic delivery: one ball per player, a second cast while it is loose fails. */
	private static boolean deliver(class_1937 world, class_6880<Spell> spell, class_1309 caster, List<SpellExecution.DeliveryTarget> targets, SpellExecution.ImpactContext context, @Nullable class_243 targetLocation) {
		// Only players on a server level can cast. A second relic cast while the ball is loose
		// returns false.
		if (!(world instanceof class_3218 level) || !(caster instanceof class_1657 player) || activeBall(player.method_5667()) != null) {
			return false;
		}
		// The first target's bounding-box centre wins. Otherwise targetLocation is used, and if
		// that is null too, spawn() sends the ball straight ahead.
		class_1297 focus = targets.isEmpty() ? null : targets.get(0).entity();
		class_243 aim = focus != null ? focus.method_5829().method_1005() : targetLocation;
		BallLightningEntity ball = spawn(level, player, BallLightningEntity.Source.RELIC, aim);
		if (ball == null) {
			return false;
		}
		ACTIVE.put(player.method_5667(), ball);
		return true;
	}

	/** Staff delivery: the ball flies toward the block the player looks at, or the end of the aim ray. */
	private static boolean deliverStaff(class_1937 world, class_6880<Spell> spell, class_1309 caster, List<SpellExecution.DeliveryTarget> targets, SpellExecution.ImpactContext context, @Nullable class_243 targetLocation) {
		if (!(world instanceof class_3218 level) || !(caster instanceof class_1657 player)) {
			return false;
		}
		class_243 eye = player.method_33571();
		class_243 far = eye.method_1019(player.method_5720().method_1021(STAFF_AIM_DISTANCE));
		class_3965 look = level.method_17742(new class_3959(eye, far, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
		// A miss means nothing was hit within 48 blocks, so the ray end becomes the aim.
		class_243 aim = look.method_17783() == class_239.class_240.field_1333 ? far : look.method_17784();
		List<BallLightningEntity> live = staffBalls(player.method_5667());
		int max = maxStaffBalls();
		// replace the oldest balls so that the new one keeps the count at the cap
		for (int i = 0; i <= live.size() - max; i++) {
			live.get(i).replaced();
		}
		BallLightningEntity ball = spawn(level, player, BallLightningEntity.Source.STAFF, aim);
		if (ball == null) {
			return false;
		}
		STAFF.computeIfAbsent(player.method_5667(), uuid -> new ArrayDeque<>()).addLast(ball);
		return true;
	}

	/**
	 * Spawns a ball in front of the player, clipped back against walls, and starts it flying toward {@code aim}
	 * (straight ahead when {@code null}). Returns {@code null} when the ball cannot enter the world.
	 */
	@Nullable
	private static BallLightningEntity spawn(class_3218 level, class_1657 player, BallLightningEntity.Source source, @Nullable class_243 aim) {
		Config config = config();
		// The chest point is 65% of the player's height above the feet, for example 1.17 for a
		// height of 1.8.
		class_243 chest = player.method_19538().method_1031(0, player.method_17682() * 0.65, 0);
		class_243 direction = aim != null ? aim.method_1020(chest) : player.method_5720();
		// An aim at or near the chest gives a vector too short to normalise, so the look direction
		// is used instead.
		if (direction.method_1027() < 1.0e-4) {
			direction = player.method_5720();
		}
		direction = direction.method_1029();
		class_243 spawn = chest.method_1019(direction.method_1021(Math.max(0, config.spawn_distance)));
		boolean stuck = false;
		// walk back from the spot in front of the player if walls stand between the chest and the ball
		class_3965 hit = level.method_17742(new class_3959(chest, spawn.method_1019(direction.method_1021(BallLightningEntity.RADIUS)), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, class_3726.method_16194()));
		if (hit.method_17783() != class_239.class_240.field_1333) {
			// On a hit, the ball spawns 0.4 short of the hit point but never behind the chest. A
			// wall 1.2 away gives 0.8, and a wall 0.3 away gives 0.
			double free = Math.max(0, hit.method_17784().method_1022(chest) - BallLightningEntity.RADIUS);
			spawn = chest.method_1019(direction.method_1021(free));
			// stuck is passed to setup() so the ball knows it was pulled back against a wall.
			stuck = true;
		}
		BallLightningEntity ball = StormcallerEntities.BALL_LIGHTNING.method_5883(level);
		// Entity creation can yield null. No ball is made then, and the caller reports a failed
		// delivery.
		if (ball == null) {
			return null;
		}
		// half a ball down, so the hitbox is centred on the spawn point
		ball.method_5814(spawn.field_1352, spawn.field_1351 - ball.method_17682() * 0.5, spawn.field_1350);
		// Config values are per second and the entity works per tick, at 20 ticks per second.
		// Speed 2 becomes 0.1 blocks a tick, 10 s becomes 200 ticks and 0.5 s becomes 10 ticks.
		// The smallest pulse, 0.05 s, is 1 tick.
		ball.setup(player, source, direction, Math.max(0, config.speed) / 20.0, Math.round(config.duration_seconds * 20), Math.round(config.pulse_seconds * 20), config.range, config.max_targets, stuck);
		// A ball the level refuses is not registered, and the delivery fails.
		if (!level.method_8649(ball)) {
			return null;
		}
		StormcallerFx.ball(level, spawn, new BallFxPayload(BallFxPayload.Kind.SPAWN, ball.method_5628(), -1, spawn, level.method_8409().method_43054()));
		// The sound is looked up by id and skipped when that id is not registered.
		class_3414 release = class_7923.field_41172.method_10223(class_2960.method_60654("spell_engine:generic_lightning_release"));
		if (release != null) {
			level.method_43128(null, spawn.field_1352, spawn.field_1351, spawn.field_1350, release, class_3419.field_15248, 0.6F, 1.5F);
		}
		return ball;
	}
}
