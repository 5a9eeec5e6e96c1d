/*
 * Turns spell activity into purely visual effects sent through StormcallerFx. register installs
 * five custom impact handlers that each return NO_EFFECT, and subscribes onSpellCast, which adds a
 * flash and ring when a spell tagged NOVA_RING or SHIELD_BURST is released. onFallFinished,
 * ricochetFix and onRicochet are public and not called within this class; they choose behavior
 * from the spell tags declared here. Each path that emits effects first needs a class_3218 level
 * and does nothing otherwise.
 */
package com.selberio.stormcaller.fx;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.config.StormcallerConfig;
import com.selberio.stormcaller.entity.StormCloudEntity;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.event.SpellEvents;
import net.spell_engine.api.spell.event.SpellHandlers;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.SpellParameters;
import net.spell_engine.internals.casting.SpellCast;

import org.jetbrains.annotations.Nullable;

/**
 * Registers custom spell impact handlers and spell-cast FX hooks.
 */
public final class FxSpellHooks {
    private FxSpellHooks() {}

    // ---- spell tags
    public static final class_6862<Spell> RICOCHET_FIX = class_6862.method_40092(SpellRegistry.KEY, Stormcaller.id("fx/ricochet_fix"));
    public static final class_6862<Spell> CHAIN_ARC = class_6862.method_40092(SpellRegistry.KEY, Stormcaller.id("fx/chain_arc"));
    /**
     * CHAIN_ARC_STRONG only changes the arc style for spells also tagged CHAIN_ARC; onRicochet
     * returns before checking it for any other spell.
     */
    public static final class_6862<Spell> CHAIN_ARC_STRONG = class_6862.method_40092(SpellRegistry.KEY, Stormcaller.id("fx/chain_arc_strong"));
    public static final class_6862<Spell> NOVA_RING = class_6862.method_40092(SpellRegistry.KEY, Stormcaller.id("fx/nova_ring"));
    public static final class_6862<Spell> SHIELD_BURST = class_6862.method_40092(SpellRegistry.KEY, Stormcaller.id("fx/shield_burst"));
    public static final class_6862<Spell> SKY_STRIKE = class_6862.method_40092(SpellRegistry.KEY, Stormcaller.id("fx/sky_strike"));

    // ---- custom impact ids
    public static final class_2960 IMPACT = Stormcaller.id("fx_impact");
    public static final class_2960 IMPACT_SMALL = Stormcaller.id("fx_impact_small");
    public static final class_2960 ARC_FROM_CASTER = Stormcaller.id("fx_arc_from_caster");
    public static final class_2960 ARC_FROM_CENTER = Stormcaller.id("fx_arc_from_center");
    public static final class_2960 CLOUD_BOLT = Stormcaller.id("fx_cloud_bolt");

    /**
     * The shield ring keeps this fixed radius, whereas the nova ring uses the spell's range;
     * SKY_STRIKE_HEIGHT is the column height passed to strike.
     */
    private static final float SHIELD_RING_RADIUS = 1.6f;
    private static final float SKY_STRIKE_HEIGHT = 16.0f;
    private static final float CLOUD_BOLT_WIDTH = 0.5f;

    /** Impact result returned by all of our purely visual impacts. */
    private static final SpellHandlers.ImpactResult NO_EFFECT = new SpellHandlers.ImpactResult(false, false);

    public static void register() {
        SpellHandlers.registerCustomImpact(IMPACT, (spell, power, caster, target, context) -> {
            impact(target, context.position(), 1.0f, 3);
            return NO_EFFECT;
        });
        // Differs from IMPACT only in burst size and arc count: 0.6 with 2 arcs instead of 1.0
        // with 3.
        SpellHandlers.registerCustomImpact(IMPACT_SMALL, (spell, power, caster, target, context) -> {
            impact(target, context.position(), 0.6f, 2);
            return NO_EFFECT;
        });
        SpellHandlers.registerCustomImpact(ARC_FROM_CASTER, (spell, power, caster, target, context) -> {
            // Unlike the other arc handlers, this one checks the caster's level rather than the
            // target's and ignores context.position().
            if (target != null && caster.method_37908() instanceof class_3218 level) {
                // The arc starts above the caster by 0.6 times caster.method_17682(), so a value
                // of 1.8 gives an offset of 1.08.
                class_243 from = caster.method_19538().method_1031(0, caster.method_17682() * 0.6, 0);
                StormcallerFx.arc(level, from, StormcallerFx.center(target), ArcStyle.STRONG);
            }
            return NO_EFFECT;
        });
        SpellHandlers.registerCustomImpact(ARC_FROM_CENTER, (spell, power, caster, target, context) -> {
            if (target != null && context.position() != null
                    && target.method_37908() instanceof class_3218 level) {
                // Size 0.8 makes this a slightly smaller STRONG arc than the default 1.0 used by
                // ARC_FROM_CASTER.
                StormcallerFx.arc(level, context.position(),
                        StormcallerFx.center(target), ArcStyle.STRONG, 0.8f);
            }
            return NO_EFFECT;
        });
        SpellHandlers.registerCustomImpact(CLOUD_BOLT, (spell, power, caster, target, context) -> {
            if (target != null && context.position() != null
                    && target.method_37908() instanceof class_3218 level) {
                cloudBolt(level, context.position(), target);
            }
            return NO_EFFECT;
        });

        SpellEvents.SPELL_CAST.register(FxSpellHooks::onSpellCast);
    }

    /**
     * Bolt from the cloud base down to the target, then an impact burst at
     * the target's center.
     */
    private static void cloudBolt(class_3218 level, class_243 ground, class_1297 target) {
        // Looks for StormCloudEntity instances around the ground point; the first one found
        // supplies cloudBase(), and with none found StormCloudEntity.computeBase is called with
        // 4.0.
        var clouds = level.method_18467(StormCloudEntity.class,
                new class_238(ground, ground).method_1014(0.05));
        double base = clouds.isEmpty()
                ? StormCloudEntity.computeBase(level, ground, 4.0)
                : clouds.get(0).cloudBase();
        class_243 center = StormcallerFx.center(target);
        // Jitter the bolt origin horizontally.
        double ox = (level.method_8409().method_43058() - 0.5) * 1.2;
        // Maps each method_43058() value r to (r - 0.5) * 1.2, so r = 0.75 shifts the origin by
        // 0.3 on that axis.
        double oz = (level.method_8409().method_43058() - 0.5) * 1.2;
        // base is added to the ground point's y rather than used as an absolute height: a ground y
        // of 64 and base of 6 start the bolt at y 70.2.
        class_243 from = new class_243(target.method_23317() + ox, ground.field_1351 + base + 0.2, target.method_23321() + oz);
        class_243 lower = target.method_19538().method_1031(0, target.method_17682() * 0.65, 0);
        // Only bolt when the cloud base is actually above the target.
        if (from.field_1351 > lower.field_1351 + 0.5) {
            StormcallerFx.arc(level, from, lower, ArcStyle.STRIKE, 0.5f);
        }
        StormcallerFx.impact(level, center, 0.8f, 2);
    }

    private static SpellHandlers.ImpactResult impact(@Nullable class_1297 target, @Nullable class_243 position, float size, int arcCount) {
        if (target != null && target.method_37908() instanceof class_3218 level) {
            class_243 center = StormcallerFx.center(target);
            // With a position, the burst point comes from method_35590(center, 0.5) applied to it;
            // with none, the burst sits at the target center. A null target, or one outside a
            // class_3218 level, sends nothing.
            class_243 at = position == null ? center : position.method_35590(center, 0.5);
            StormcallerFx.impact(level, at, size, arcCount);
        }
        return NO_EFFECT;
    }

    private static void onSpellCast(SpellEvents.SpellCastEvent.Args args) {
        // Only the RELEASE action emits anything. The two tag checks below are independent, so a
        // spell carrying both tags gets both flash-and-ring pairs.
        if (args.action() != SpellCast.Action.RELEASE) return;
        if (!(args.caster().method_37908() instanceof class_3218 level)) return;
        class_1309 caster = args.caster();

        // Nova: flash plus a ring at the spell's range.
        if (args.spell().method_40220(NOVA_RING)) {
            StormcallerFx.flash(level, caster.method_19538().method_1031(0, caster.method_17682() * 0.55, 0), 1.3f);
            // The nova ring radius comes from SpellParameters.getRange for this caster and spell,
            // so it follows range changes.
            StormcallerFx.ring(level, caster.method_19538().method_1031(0, 0.15, 0),
                    SpellParameters.getRange(caster, args.spell()));
        }
        // Shield burst: smaller flash plus a tight ring.
        if (args.spell().method_40220(SHIELD_BURST)) {
            StormcallerFx.flash(level, caster.method_19538().method_1031(0, caster.method_17682() * 0.55, 0), 0.9f);
            StormcallerFx.ring(level, caster.method_19538().method_1031(0, 0.15, 0), SHIELD_RING_RADIUS);
        }
    }

    /**
     * A sky-strike spell's projectile lands: strike column plus detonation
     * at the landing spot.
     */
    public static void onFallFinished(@Nullable class_6880<Spell> spell, class_1297 projectile, class_243 landing) {
        // A null or untagged spell does nothing. The strike column is anchored 0.3 below the
        // landing point, while the burst of size 1.6 with 5 arcs sits at the landing point itself.
        if (spell == null || !spell.method_40220(SKY_STRIKE)) return;
        if (!(projectile.method_37908() instanceof class_3218 level)) return;
        class_243 ground = landing.method_1023(0, 0.3, 0);
        StormcallerFx.strike(level, ground, SKY_STRIKE_HEIGHT);
        StormcallerFx.impact(level, landing, 1.6f, 5);
    }

    /** Whether the ricochet fix applies: tagged spells, or all spells when enabled in the config. */
    public static boolean ricochetFix(@Nullable class_6880<Spell> spell) {
        // A null spell never qualifies, even when the all-spells config option is on.
        return spell != null && (spell.method_40220(RICOCHET_FIX)
                || StormcallerConfig.get(StormcallerConfig.RICOCHET_FIX_ALL_SPELLS));
    }

    public static void onRicochet(@Nullable class_6880<Spell> spell, class_1297 oldTarget, @Nullable class_1297 newTarget) {
        // Returns early when the ricochet found no new target; otherwise the arc runs between both
        // entities' centers in the old target's level.
        if (spell == null || newTarget == null || !spell.method_40220(CHAIN_ARC)) return;
        if (!(oldTarget.method_37908() instanceof class_3218 level)) return;
        ArcStyle style = spell.method_40220(CHAIN_ARC_STRONG) ? ArcStyle.STRONG : ArcStyle.CHAIN;
        StormcallerFx.arc(level, StormcallerFx.center(oldTarget), StormcallerFx.center(newTarget), style);
    }
}
