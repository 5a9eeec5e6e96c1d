package com.selberio.stormcaller.spell;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.entity.StormCloudEntity;
import com.selberio.stormcaller.fx.ArcStyle;
import com.selberio.stormcaller.fx.StormcallerFx;
import com.selberio.stormcaller.platform.Services;
import com.selberio.stormcaller.shock.ShockHandler;
import com.selberio.stormcaller.shock.StormcallerEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.spell_engine.api.effect.InstantCast;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.event.SpellEvents;
import net.spell_engine.api.spell.event.SpellHandlers;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.SpellModifiers;
import net.spell_engine.internals.casting.SpellCast;
import net.spell_engine.internals.delivery.CloudPlacer;
import net.spell_power.api.SpellPower;

import org.jetbrains.annotations.Nullable;

/**
 * The non-projectile spell skills:
 *   - Charged Ground: an impact marker; when a marked projectile lands, that spot gets
 *     a Charged Ground Field cloud (the field spell's delivery) — see {@link #onFallFinished}.
 *   - Static Rain: applies the Static Rain effect to the target (its Custom impact).
 *   - Rolling Thunder: the cloud counts pulses; every 3rd lashes the target (its Custom
 *     impact) and marks it to take double damage from the caster's next lightning hit.
 *   - Eye of the Storm: the Eye of the Storm effect is registered for instant casting of
 *     the spells in its tag.
 * Methods are static; {@link #init} registers the handlers and events.
 */
public final class SkillMechanics {
    // Delivery / spell ids.
    public static final class_2960 CHARGED_GROUND = Stormcaller.id("charged_ground");
    /**
     * Resolved per level in onFallFinished; if the registry lacks this id, a landing drops no
     * field.
     */
    public static final class_2960 GROUND_FIELD_SPELL = Stormcaller.id("charged_ground_field");
    public static final class_2960 STATIC_RAIN = Stormcaller.id("static_rain");
    public static final class_2960 ROLLING_THUNDER = Stormcaller.id("rolling_thunder");
    public static final class_6862<Spell> EYE_OF_THE_STORM = class_6862.method_40092(SpellRegistry.KEY, Stormcaller.id("eye_of_the_storm"));

    /** Static Rain: ticks of the effect a touch applies (30 = 1.5s). */
    public static final int STATIC_RAIN_TICKS = 30;
    /** Rolling Thunder: every Nth pulse of the cloud lashes. */
    public static final int ROLLING_THUNDER_EVERY = 3;
    /** Rolling Thunder: damage multiplier for the marked target's next lightning hit. */
    public static final float ROLLING_THUNDER_FACTOR = 2.0f;

    // The shared "nothing happened" result.
    private static final SpellHandlers.ImpactResult NO_EFFECT = new SpellHandlers.ImpactResult(false, false);

    private SkillMechanics() { }

    /** Register the custom impact handlers, the cast and damage events and the instant cast. */
    public static void init() {
        SpellHandlers.registerCustomImpact(CHARGED_GROUND, (spell, power, caster, target, ctx) -> NO_EFFECT); // marker; the drop is handled in onFallFinished
        SpellHandlers.registerCustomImpact(STATIC_RAIN, (spell, power, caster, target, ctx) -> staticRain(caster, target));
        // The cloud counts pulses and lashes every 3rd.
        SpellHandlers.registerCustomImpact(ROLLING_THUNDER, (spell, power, caster, target, ctx) -> rollingThunder(caster, target, ctx.position()));
        SpellEvents.SPELL_CAST.register(SkillMechanics::onSpellCast);
        Services.EVENTS.onIncomingDamage(SkillMechanics::onIncomingDamage);
        // Marks live at most until the end of the tick they were made, so only a lightning hit in
        // that same tick is doubled; unused marks are dropped.
        Services.EVENTS.onServerTickEnd(server -> DOUBLED.clear());
        // Cleared on stop as well, so no entity references carry into the next server run.
        Services.EVENTS.onServerStopped(server -> DOUBLED.clear());
        InstantCast.register(StormcallerEffects.EYE_OF_THE_STORM, EYE_OF_THE_STORM);
    }

    /** On release of a stash-effect spell (server side), lengthen the caster's stashed
     *  status effect by the modifiers' total spawn_duration_add (in seconds). */
    private static void onSpellCast(SpellEvents.SpellCastEvent.Args args) {
        // Only the release action counts, so the stashed effect is lengthened once per cast.
        if (args.action() != SpellCast.Action.RELEASE) return;
        // Server side only; non-player casters are ignored.
        if (!(args.caster() instanceof class_1657 player) || player.method_37908().method_8608()) return;
        Spell spell = args.spell().comp_349();
        if (spell.deliver == null || spell.deliver.type != Spell.Delivery.Type.STASH_EFFECT || spell.deliver.stash_effect == null) return;
        float add = 0;
        // Summed over all modifiers, e.g. 0.5 + 1.0 = 1.5 s, which is 30 ticks; totals under 0.025
        // s or negative round to 0 ticks and change nothing.
        for (var m : SpellModifiers.of(player, args.spell())) add += m.spawn_duration_add;
        int ticks = Math.round(add * 20); // seconds -> ticks
        // A malformed id gives null and skips the extension.
        class_2960 rid = class_2960.method_12829(spell.deliver.stash_effect.id);
        if (ticks > 0 && rid != null) {
            var holder = class_7923.field_41174.method_55841(rid).orElse(null);
            // Only an effect the caster already has is lengthened, e.g. 100 ticks left + 30 = 130;
            // amplifier, ambient, particle and icon flags are copied over.
            class_1293 inst = holder == null ? null : player.method_6112(holder);
            if (inst != null) player.method_6092(new class_1293(holder, inst.method_5584() + ticks,
                    inst.method_5578(), inst.method_5591(), inst.method_5581(), inst.method_5592()));
        }
    }

    /** When a projectile lands, drop a Charged Ground Field where it hit, if its spell
     *  carries the Charged Ground marker impact. Runs only in server levels. The field is
     *  powered by the caster's spell power for the field's school at the time of the drop. */
    public static void onFallFinished(@Nullable class_6880<Spell> entry, class_1297 entity, class_243 pos) {
        // A null entry means the entity carries no spell; client levels are skipped.
        if (entry == null || !(entity.method_37908() instanceof class_3218 level)) return;
        // The field needs a living owner for its power and placement.
        if (!(entity instanceof class_1676 projectile) || !(projectile.method_24921() instanceof class_1309 caster)) return;
        var ext = SpellModifiers.extendedImpactsOf(caster, entry);
        // Extended impacts include those added by the caster's modifiers, so the marker can come
        // from a modifier.
        if (!ext.impacts().stream().anyMatch(SkillMechanics::isChargedGround)) return; // not a marker-impact cast
        var fieldEntry = SpellRegistry.from(level).method_55841(GROUND_FIELD_SPELL).orElse(null);
        if (fieldEntry == null) return;
        SpellExecution.ImpactContext ctx = new SpellExecution.ImpactContext()
                .power(SpellPower.getSpellPower(fieldEntry.comp_349().school, caster));
        // The cloud is placed 0.3 below the landing point.
        CloudPlacer.placeCloud(level, caster, null, pos.method_1023(0, 0.3, 0), fieldEntry, ctx);
    }

    /**
     * The handler string must equal the id's full "namespace:path" form.
     */
    private static boolean isChargedGround(Spell.Impact impact) {
        return impact != null && impact.action != null
                && impact.action.type == Spell.Impact.Action.Type.CUSTOM && impact.action.custom != null
                && CHARGED_GROUND.toString().equals(impact.action.custom.handler);
    }

    /** Static Rain: apply the Static Rain effect (amplifier 1; resistant targets get 0). */
    private static SpellHandlers.ImpactResult staticRain(class_1309 caster, @Nullable class_1297 raw) {
        // Non-living, client-side or dead targets get nothing.
        if (!(raw instanceof class_1309 target) || target.method_37908().method_8608() || !target.method_5805()) return NO_EFFECT;
        // Resistant targets still get the effect, only at amplifier 0.
        int tier = ShockHandler.isResistant(target) ? 0 : 1;
        target.method_37222(new class_1293(StormcallerEffects.STATIC_RAIN, STATIC_RAIN_TICKS, tier, false, false, true), caster);
        return new SpellHandlers.ImpactResult(true, false);
    }

    /** Rolling Thunder: count pulses; every 3rd lashes `target` and marks it for double damage. */
    private static SpellHandlers.ImpactResult rollingThunder(class_1309 caster,
            @Nullable class_1297 target, @Nullable class_243 pos) {
        if (!(target instanceof class_1309 living) || pos == null || !(living.method_37908() instanceof class_3218 level)) return NO_EFFECT;
        // A box of 0.05 around the impact point picks the cloud whose pulse caused this impact;
        // only the first found is used.
        var clouds = level.method_18467(StormCloudEntity.class,
                new class_238(pos, pos).method_1014(0.05));
        if (clouds.isEmpty()) return NO_EFFECT;
        // The cloud's pulse count decides the lash: it fires when the count is a multiple of 3.
        if (clouds.get(0).pulse(level.method_8510()) % ROLLING_THUNDER_EVERY != 0) return NO_EFFECT;
        // The mark is added before the effects, so the caster's next lightning hit on this target
        // in this tick is doubled.
        DOUBLED.add(new Hit(living, caster));
        // The lash, as a strike: from just above the cloud base over the target's own
        // column down to the target's body; only drawn when the source is clearly above.
        var src = new class_243(
                living.method_23317(), pos.field_1351 + clouds.get(0).cloudBase() + 0.2, living.method_23321());
        // Aimed at 60% of the target's height.
        var dst = living.method_19538().method_1031(0, living.method_17682() * 0.6, 0);
        // The arc needs at least 0.5 blocks of drop; the flash below is shown either way.
        if (src.field_1351 > dst.field_1351 + 0.5) {
            StormcallerFx.arc(level, src, dst,
                    ArcStyle.STRIKE, 1.0f);
        }
        // ...and the discharge flash.
        StormcallerFx.flash(level,
                StormcallerFx.center(living), 1.1f);
        return NO_EFFECT;
    }

    // ---- double-damage ledger (consumed by onIncomingDamage, cleared at each server tick end) ----
    private record Hit(class_1309 target, class_1297 attacker) { }
    /**
     * A list, not a set: two marks for the same pair double two separate hits.
     */
    private static final List<Hit> DOUBLED = new ArrayList<>();

    private static float onIncomingDamage(class_1309 target, class_1282 source, float amount) {
        // Cheap exit when nothing is marked; only damage in the lightning tag can be doubled.
        if (DOUBLED.isEmpty() || !source.method_49708(ShockHandler.LIGHTNING_DAMAGE)) return amount;
        class_1297 attacker = source.method_5529();
        // Target and attacker are matched by identity against the damage source's attacker.
        for (int i = 0; i < DOUBLED.size(); i++) {
            Hit h = DOUBLED.get(i);
            if (h.target() == target && h.attacker() == attacker) {
                // Only the first matching mark is spent.
                DOUBLED.remove(i); // one doubled hit per mark
                return amount * ROLLING_THUNDER_FACTOR;
            }
        }
        return amount;
    }

}
