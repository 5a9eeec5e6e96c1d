// Stand-in for Spell Engine's SpellExecution: casting as the engine runs it (start, cast time, release, delivery) plus its target and context records.
package net.spell_engine.internals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.spell_engine.api.effect.InstantCast;
import net.spell_engine.api.effect.SpellEngineEffects;
import net.spell_engine.api.entity.SpellEntityPredicates;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.event.SpellEvents;
import net.spell_engine.api.spell.event.SpellHandlers;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.entity.SpellProjectile;
import net.spell_engine.internals.casting.SpellCast;
import net.spell_engine.internals.casting.SpellCooldownManager;
import net.spell_engine.internals.container.SpellContainerHelper;
import net.spell_engine.internals.delivery.CloudPlacer;
import net.spell_engine.internals.impact.SpellImpacts;
import net.spell_engine.internals.target.SpellTarget;
import net.spell_power.api.SpellPower;

import org.jetbrains.annotations.Nullable;

/**
 * Host calls for runs and tests (server side):
 * <ul>
 *   <li>{@link #cast(class_1309, class_2960, class_1297)}: start casting as a player does; a
 *       spell with a cast time releases after that many ticks ({@link #tick} runs each server tick), an instant
 *       one (cast time 0, or {@code InstantCast}) releases at once;</li>
 *   <li>{@link #release(class_1309, class_2960, class_1297)} / {@link #releaseAt}: release at once, as when the
 *       player lets go of the spell.</li>
 * </ul>
 * A player casts only a spell it owns ({@code SpellContainerHelper.spellIdsOf}); other casters (summons) cast any.
 * A release runs the delivery, fires {@code SpellEvents.SPELL_CAST} (RELEASE) and, when it delivered, puts the
 * spell on the caster's cooldown.
 */
public final class SpellExecution {
    private static final Map<class_1309, Pending> PENDING = new WeakHashMap<>();

    private SpellExecution() {
    }

    /** One target of a delivery. */
    public record DeliveryTarget(class_1297 entity) {
    }

    /** What an impact knows about how it came about. */
    public record ImpactContext(float channel, float distance, @Nullable class_243 position,
                                @Nullable SpellPower.Result power, SpellTarget.FocusMode focusMode,
                                int channelTickIndex) {
        public ImpactContext() {
            this(1F, 1F, null, null, SpellTarget.FocusMode.DIRECT, 0);
        }

        public ImpactContext power(SpellPower.Result power) {
            return new ImpactContext(channel, distance, position, power, focusMode, channelTickIndex);
        }

        public ImpactContext position(@Nullable class_243 position) {
            return new ImpactContext(channel, distance, position, power, focusMode, channelTickIndex);
        }
    }

    public enum CastResult { RELEASED, STARTED, UNKNOWN_SPELL, NOT_CASTABLE, ON_COOLDOWN, STUNNED, CLIENT_SIDE, FAILED }

    private record Pending(class_6880<Spell> spell, @Nullable class_1297 target, @Nullable class_243 position,
                           int releaseIn) {
    }

    // ───────────────────────────── host calls ──

    public static CastResult cast(class_1309 caster, class_2960 spellId, @Nullable class_1297 target) {
        return start(caster, spellId, target, null);
    }

    public static CastResult release(class_1309 caster, class_2960 spellId, @Nullable class_1297 target) {
        class_6880<Spell> spell = lookup(caster, spellId);
        return spell == null ? CastResult.UNKNOWN_SPELL : release(caster, spell, target, null);
    }

    public static CastResult releaseAt(class_1309 caster, class_2960 spellId, class_243 position) {
        class_6880<Spell> spell = lookup(caster, spellId);
        return spell == null ? CastResult.UNKNOWN_SPELL : release(caster, spell, null, position);
    }

    /** Counts down the running casts and releases those that are due (each server tick). */
    public static void tick() {
        List<Map.Entry<class_1309, Pending>> due = new ArrayList<>();
        synchronized (PENDING) {
            for (Map.Entry<class_1309, Pending> entry : new ArrayList<>(PENDING.entrySet())) {
                Pending pending = entry.getValue();
                class_1309 caster = entry.getKey();
                if (caster.method_31481() || !caster.method_5805() || isStunned(caster)) {
                    PENDING.remove(caster);
                } else if (pending.releaseIn() <= 1) {
                    PENDING.remove(caster);
                    due.add(Map.entry(caster, pending));
                } else {
                    PENDING.put(caster, new Pending(pending.spell(), pending.target(), pending.position(),
                            pending.releaseIn() - 1));
                }
            }
        }
        for (Map.Entry<class_1309, Pending> entry : due) {
            Pending pending = entry.getValue();
            release(entry.getKey(), pending.spell(), pending.target(), pending.position());
        }
    }

    // ───────────────────────────── casting ──

    @Nullable
    private static class_6880<Spell> lookup(class_1309 caster, class_2960 spellId) {
        return SpellRegistry.from(caster.method_37908()).method_55841(spellId).<class_6880<Spell>>map(e -> e).orElse(null);
    }

    private static CastResult start(class_1309 caster, class_2960 spellId, @Nullable class_1297 target,
                                    @Nullable class_243 position) {
        class_6880<Spell> spell = lookup(caster, spellId);
        if (spell == null) {
            return CastResult.UNKNOWN_SPELL;
        }
        CastResult check = check(caster, spell);
        if (check != null) {
            return check;
        }
        Spell data = spell.comp_349();
        float seconds = data.active != null && data.active.cast != null ? data.active.cast.duration : 0;
        int ticks = Math.round(seconds * 20 / (float) SpellPower.haste(caster));
        if (ticks <= 0 || InstantCast.isInstant(caster, spell)) {
            return release(caster, spell, target, position);
        }
        List<class_1297> targets = target == null ? List.of() : List.of(target);
        SpellEvents.SPELL_CAST.invoke(l -> l.onSpellCast(
                new SpellEvents.SpellCastEvent.Args(caster, spell, targets, SpellCast.Action.START)));
        synchronized (PENDING) {
            PENDING.put(caster, new Pending(spell, target, position, ticks));
        }
        return CastResult.STARTED;
    }

    @Nullable
    private static CastResult check(class_1309 caster, class_6880<Spell> spell) {
        if (caster.method_37908().method_8608()) {
            return CastResult.CLIENT_SIDE;
        }
        if (spell.comp_349().type != Spell.Type.ACTIVE || caster instanceof class_1657 && !owns(caster, spell)) {
            return CastResult.NOT_CASTABLE;
        }
        if (isStunned(caster)) {
            return CastResult.STUNNED;
        }
        if (SpellCooldownManager.of(caster).isCoolingDown(spell)) {
            return CastResult.ON_COOLDOWN;
        }
        return null;
    }

    /** A player casts only the spells of its spell containers (held item, armour, trinkets, granted spells). */
    private static boolean owns(class_1309 caster, class_6880<Spell> spell) {
        return spell.method_40230().map(key -> SpellContainerHelper.spellIdsOf(caster).contains(key.method_29177()))
                .orElse(false);
    }

    public static boolean isStunned(class_1309 entity) {
        class_6880<class_1291> stun = SpellEngineEffects.STUN.entry;
        return stun != null && entity.method_6059(stun);
    }

    /** Releases an active spell: targets, delivery, SPELL_CAST, cooldown. */
    public static CastResult release(class_1309 caster, class_6880<Spell> spell, @Nullable class_1297 target,
                                     @Nullable class_243 position) {
        CastResult check = check(caster, spell);
        if (check != null) {
            return check;
        }
        return releaseChecked(caster, spell, target, position) ? CastResult.RELEASED : CastResult.FAILED;
    }

    /** Releases a spell fired by a trigger (a passive), at the trigger's target. */
    public static boolean releaseTriggered(class_1309 caster, class_6880<Spell> spell, @Nullable class_1297 target) {
        if (caster.method_37908().method_8608() || SpellCooldownManager.of(caster).isCoolingDown(spell)) {
            return false;
        }
        return releaseChecked(caster, spell, target, target == null ? null : target.method_19538());
    }

    private static boolean releaseChecked(class_1309 caster, class_6880<Spell> spell, @Nullable class_1297 target,
                                          @Nullable class_243 position) {
        Spell data = spell.comp_349();
        class_1937 world = caster.method_37908();
        float range = SpellParameters.getRange(caster, spell);
        Spell.Target.Type targetType = data.target != null && data.target.type != null ? data.target.type : Spell.Target.Type.AIM;
        List<class_1297> targets = new ArrayList<>();
        switch (targetType) {
            case CASTER -> targets.add(caster);
            case AIM, FROM_TRIGGER -> {
                if (target != null) {
                    targets.add(target);
                } else if (position == null) {
                    class_1297 aimed = aimedEntity(caster, range);
                    if (aimed != null) {
                        targets.add(aimed);
                    } else {
                        position = aimedPoint(caster, range);
                    }
                }
            }
            case AREA -> {
            }
        }
        targets.removeIf(t -> t != caster && !SpellEntityPredicates.matches(data.target_conditions, t, caster));
        List<class_1297> released = List.copyOf(targets);
        boolean delivered = deliver(world, caster, spell, targetType, targets, position, range);
        // Fired once the delivery is done (a stash-effect spell's effect is then running).
        SpellEvents.SPELL_CAST.invoke(l -> l.onSpellCast(
                new SpellEvents.SpellCastEvent.Args(caster, spell, released, SpellCast.Action.RELEASE)));
        if (delivered && data.cost != null && data.cost.cooldown != null && data.cost.cooldown.duration > 0) {
            SpellCooldownManager.of(caster).set(spell, Math.max(1, Math.round(data.cost.cooldown.duration * 20)));
        }
        return delivered;
    }

    private static boolean deliver(class_1937 world, class_1309 caster, class_6880<Spell> spell,
                                   Spell.Target.Type targetType, List<class_1297> targets,
                                   @Nullable class_243 position, float range) {
        Spell data = spell.comp_349();
        SpellPower.Result power = data.school == null ? null : SpellPower.getSpellPower(data.school, caster);
        List<Spell.Impact> impacts = SpellModifiers.extendedImpactsOf(caster, spell).impacts();
        class_1297 first = targets.isEmpty() ? null : targets.get(0);
        Spell.Delivery.Type type = data.deliver != null && data.deliver.type != null ? data.deliver.type : Spell.Delivery.Type.DIRECT;
        switch (type) {
            case DIRECT -> {
                if (targetType == Spell.Target.Type.AREA) {
                    ImpactContext context = new ImpactContext(1F, 1F, caster.method_19538(), power,
                            SpellTarget.FocusMode.AREA, 0);
                    SpellImpacts.lookupAndPerformAreaImpact(new Spell.AreaImpact(range, data.target.area), spell,
                            caster, caster, caster, impacts, context, true, null);
                    return true;
                }
                if (targets.isEmpty()) {
                    return false;
                }
                for (class_1297 target : targets) {
                    ImpactContext context = new ImpactContext(1F, 1F, target.method_5829().method_1005(), power,
                            SpellTarget.FocusMode.DIRECT, 0);
                    SpellImpacts.performImpacts(world, caster, target, caster, spell, impacts, context, true, null);
                }
                return true;
            }
            case PROJECTILE, METEOR -> {
                if (!(world instanceof class_3218)) {
                    return false;
                }
                boolean falling = type == Spell.Delivery.Type.METEOR;
                if (falling && first == null && position == null) {
                    return false;
                }
                return SpellProjectile.launch(world, caster, spell, first, position, falling) != null;
            }
            case CLOUD -> {
                if (!(world instanceof class_3218 server)) {
                    return false;
                }
                class_243 at = targetType == Spell.Target.Type.CASTER || targetType == Spell.Target.Type.AREA
                        ? caster.method_19538()
                        : first != null ? first.method_19538() : position != null ? position : caster.method_19538();
                ImpactContext context = new ImpactContext().power(power).position(at);
                return CloudPlacer.placeCloud(server, caster, first, at, spell, context);
            }
            case STASH_EFFECT -> {
                Spell.Delivery.StashEffect stash = data.deliver.stash_effect;
                class_2960 id = stash == null || stash.id == null ? null : class_2960.method_12829(stash.id);
                var effect = id == null ? null : class_7923.field_41174.method_55841(id).orElse(null);
                if (effect == null) {
                    return false;
                }
                // An armed stash stays as it is (a running effect is not reset).
                if (!caster.method_6059(effect)) {
                    caster.method_37222(new class_1293(effect, Math.max(1, Math.round(stash.duration * 20)),
                            stash.amplifier), caster);
                }
                SpellTriggers.stash(caster, spell);
                return true;
            }
            case CUSTOM -> {
                String handlerId = data.deliver.custom == null ? null : data.deliver.custom.handler;
                SpellHandlers.CustomDelivery handler = handlerId == null ? null : SpellHandlers.customDelivery.get(handlerId);
                if (handler == null) {
                    return false;
                }
                List<DeliveryTarget> deliveryTargets = new ArrayList<>();
                for (class_1297 target : targets) {
                    deliveryTargets.add(new DeliveryTarget(target));
                }
                class_243 at = first != null ? first.method_5829().method_1005() : position;
                ImpactContext context = new ImpactContext().power(power).position(at);
                return handler.onSpellDelivery(world, spell, caster, deliveryTargets, context, position);
            }
        }
        return false;
    }

    // ───────────────────────────── aiming ──

    /** The nearest living entity whose box the caster's look ray crosses within range (blocks stop the ray). */
    @Nullable
    public static class_1297 aimedEntity(class_1309 caster, float range) {
        class_243 eye = caster.method_33571();
        class_243 end = aimedPoint(caster, range);
        class_238 area = new class_238(eye, end).method_1014(1.0);
        class_1297 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (class_1309 candidate : caster.method_37908().method_8390(class_1309.class, area,
                e -> e != caster && e.method_5805() && !e.method_7325())) {
            var hit = candidate.method_5829().method_1014(0.3).raycast(eye, end);
            if (hit.isPresent() && hit.get().method_1025(eye) < bestDistance) {
                bestDistance = hit.get().method_1025(eye);
                best = candidate;
            }
        }
        return best;
    }

    /** Where the caster's look ray ends: the first block within range, or the ray's end. */
    public static class_243 aimedPoint(class_1309 caster, float range) {
        class_243 eye = caster.method_33571();
        class_243 end = eye.method_1019(caster.method_5720().method_1021(range));
        class_3965 hit = caster.method_37908().method_17742(new class_3959(eye, end, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, caster));
        return hit.method_17783() == class_239.class_240.field_1333 ? end : hit.method_17784();
    }
}
