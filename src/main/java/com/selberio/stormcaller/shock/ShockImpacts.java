package com.selberio.stormcaller.shock;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.config.StormcallerConfig;
import com.selberio.stormcaller.platform.Services;
import com.selberio.stormcaller.spell.StoredCharge;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.OptionalDouble;
import java.util.TreeSet;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.server.MinecraftServer;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.event.SpellHandlers;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.SpellModifiers;

import org.jetbrains.annotations.Nullable;

/**
 * Custom impacts for shock tuning, wired via {@code SpellHandlers}.
 * <ul>
 *   <li>{@code stormcaller:shock/}&lt;N&gt; — shock with a base chance of N% (passed through
 *       {@code StoredCharge.shockBase}). N is any non-negative percent ({@code 2.5} means 2.5%).</li>
 *   <li>{@code stormcaller:nova_shock} — guaranteed shock (100% base chance).</li>
 *   <li>{@code stormcaller:shock_reroll} — reroll of a shock using the spell's own base chance
 *       passed through {@code StoredCharge.shockBase}.</li>
 * </ul>
 * The stun given to the victim is configurable ({@code SHOCK_STUN_SECONDS} /
 * {@code NOVA_STUN_SECONDS}); a caster's effect-duration spell modifiers extend it.
 *
 * The family is open: any {@code stormcaller:shock/}&lt;percent&gt; id used by a loaded spell
 * registers on demand at server start (see {@link #register()}).
 */
public final class ShockImpacts {
    /**
     * The text after this prefix is read as a percent, so stormcaller:shock/12.5 gives a base
     * chance of 0.125 before StoredCharge.shockBase is applied.
     */
    public static final String PREFIX = "stormcaller:shock/";
    public static final class_2960 NOVA_IMPACT = Stormcaller.id("nova_shock");
    public static final class_2960 REROLL_IMPACT = Stormcaller.id("shock_reroll");

    private ShockImpacts() {}

    /**
     * Registers the impact handlers. The impacts
     * {@code stormcaller:shock/0} .. {@code /100} are registered statically; any other
     * percent comes in on demand via the {@code onServerAboutToStart} hook.
     */
    static void register() {
        // Whole percents 0 to 100 exist before any spell registry is read. Fractional ids and ids
        // above 100 only appear through onServerAboutToStart.
        for (int percent = 0; percent <= 100; percent++) {
            registerChance(Integer.toString(percent));
        }
        SpellHandlers.registerCustomImpact(NOVA_IMPACT, (spell, power, caster, target, context) -> {
            // A target that is not a class_1309, or whose world's method_8608 is true, gets an
            // ImpactResult with both flags false and no shock.
            if (!(target instanceof class_1309 living) || living.method_37908().method_8608()) return new SpellHandlers.ImpactResult(false, false);
            int addedDuration = extraTicks(spell, caster);
            // The modifier bonus is added to the stun and also passed on separately as
            // addedDuration.
            int stunTicks = ShockHandler.ticks(StormcallerConfig.get(StormcallerConfig.NOVA_STUN_SECONDS)) + addedDuration;
            // Base chance 1.0 and the true flag make this the nova path, regardless of the spell's
            // own shock impacts.
            return result(ShockHandler.onShockImpact(living, caster, 1.0, stunTicks, addedDuration, true));
        });
        SpellHandlers.registerCustomImpact(REROLL_IMPACT, (spell, power, caster, target, context) -> {
            if (!(target instanceof class_1309 living) || living.method_37908().method_8608()) return new SpellHandlers.ImpactResult(false, false);
            // A spell with no shock or nova impact rerolls from a base of 0.0, which still passes
            // through shockBase.
            double consumingBase = StoredCharge.shockBase(baseChance((Spell) spell.comp_349()).orElse(0.0));
            int addedDuration = extraTicks(spell, caster);
            int stunTicks = ShockHandler.ticks(StormcallerConfig.get(StormcallerConfig.SHOCK_STUN_SECONDS)) + addedDuration;
            return result(ShockHandler.onShockReroll(living, caster, consumingBase, stunTicks, addedDuration));
        });
        Services.EVENTS.onServerAboutToStart(ShockImpacts::onServerAboutToStart);
    }

    /** Registers the {@code stormcaller:shock/<chance>} impact; false if the chance is not a valid percent. */
    private static boolean registerChance(String chance) {
        OptionalDouble percent = parsePercent(chance);
        class_2960 impactId = class_2960.method_12829(PREFIX + chance);
        // Both checks run before registering, so text that fails to parse or to form an id leaves
        // no handler behind.
        if (percent.isEmpty() || impactId == null) return false;
        // No clamp here: "2.5" gives 0.025, and "150" gives 1.5. Only baseChance clamps to 1.0.
        double baseChanceValue = percent.getAsDouble() / 100.0;
        SpellHandlers.registerCustomImpact(impactId, (spell, power, caster, target, context) -> {
            if (!(target instanceof class_1309 living) || living.method_37908().method_8608()) return new SpellHandlers.ImpactResult(false, false);
            int addedDuration = extraTicks(spell, caster);
            int stunTicks = ShockHandler.ticks(StormcallerConfig.get(StormcallerConfig.SHOCK_STUN_SECONDS)) + addedDuration;
            return result(ShockHandler.onShockImpact(living, caster, StoredCharge.shockBase(baseChanceValue), stunTicks, addedDuration, false));
        });
        return true;
    }

    /** Bonus stun ticks from the caster's effect-duration spell modifiers. */
    private static int extraTicks(class_6880<Spell> spell, class_1309 attacker) {
        // Only class_1657 attackers have their modifiers counted. Any other caster adds nothing.
        if (!(attacker instanceof class_1657 caster)) return 0;
        float addedDuration = 0;
        for (Spell.Modifier modifier : SpellModifiers.of(caster, spell)) {
            addedDuration += modifier.effect_duration_add;
        }
        // A negative sum is clamped to 0, so modifiers never shorten the stun. The sum is
        // converted with the same ShockHandler.ticks call as the configured stun.
        return Math.max(0, ShockHandler.ticks(addedDuration));
    }

    private static SpellHandlers.ImpactResult result(ShockHandler.Result shock) {
        // Any result other than NONE counts as a hit. The second flag is always false.
        return new SpellHandlers.ImpactResult(shock != ShockHandler.Result.NONE, false);
    }

    /**
     * Registers shock impacts used by loaded spells. Supports arbitrary percent values;
     * invalid stormcaller shock ids are reported at startup.
     */
    private static void onServerAboutToStart(MinecraftServer server) {
        class_2378<Spell> spells = server.method_30611()
                .method_33310(SpellRegistry.KEY).orElse(null);
        // Without a spell registry, nothing is registered on demand and nothing is logged.
        if (spells == null) return;
        // A TreeSet keeps the logged id list sorted and free of repeats.
        TreeSet<String> registered = new TreeSet<>();
        for (Spell spell : spells) {
            for (Spell.Impact impact : impactsOf(spell)) {
                String handler = handlerOf(impact);
                // Handlers already found in SpellHandlers.customImpact are skipped before parsing,
                // so they are neither re-registered nor warned about.
                if (handler == null || !handler.startsWith(PREFIX) || SpellHandlers.customImpact.containsKey(handler)) continue;
                String chance = handler.substring(PREFIX.length());
                if (registerChance(chance)) registered.add(handler);
                else Stormcaller.LOGGER.warn("Stormcaller: invalid shock impact '{}', expected {}<percent>", handler, PREFIX);
            }
        }
        if (!registered.isEmpty()) Stormcaller.LOGGER.info("Stormcaller: registered shock impacts {}", registered);
    }

    /** Base chance (0..1) of a shock spell; empty if it does not shock. */
    public static OptionalDouble baseChance(Spell spell) {
        for (Spell.Impact impact : impactsOf(spell)) {
            String handler = handlerOf(impact);
            if (handler == null) continue;
            // The first matching impact decides, in impactsOf order: the spell's own impacts
            // first, then the modifiers' impacts.
            if (handler.equals(NOVA_IMPACT.toString())) return OptionalDouble.of(1.0);
            if (handler.startsWith(PREFIX)) {
                OptionalDouble percent = parsePercent(handler.substring(PREFIX.length()));
                // Clamped to 0..1, so "150" gives 1.0. A shock id whose percent does not parse is
                // passed over and the search goes on.
                if (percent.isPresent()) return OptionalDouble.of(Math.min(1.0, percent.getAsDouble() / 100.0));
            }
        }
        return OptionalDouble.empty();
    }

    /**
     * Builds a new list. Null impact lists and null modifiers are skipped, so callers never see
     * them.
     */
    private static List<Spell.Impact> impactsOf(Spell spell) {
        List<Spell.Impact> impacts = new ArrayList<>();
        if (spell.impacts != null) impacts.addAll(spell.impacts);
        if (spell.modifiers != null) for (Spell.Modifier modifier : spell.modifiers) {
            if (modifier != null && modifier.impacts != null) impacts.addAll(modifier.impacts);
        }
        return impacts;
    }

    private static @Nullable String handlerOf(@Nullable Spell.Impact impact) {
        // Only CUSTOM actions that have a custom block yield a handler string. Everything else
        // yields null.
        return impact != null && impact.action != null && impact.action.type == Spell.Impact.Action.Type.CUSTOM && impact.action.custom != null
                ? impact.action.custom.handler
                : null;
    }

    private static OptionalDouble parsePercent(String value) {
        try {
            double percent = Double.parseDouble(value.trim().toLowerCase(Locale.ROOT));
            // NaN and negative values are rejected; 0 and values above 100 are accepted. The
            // trimmed text is parsed, but registerChance builds the id from the untrimmed text.
            return Double.isNaN(percent) || percent < 0.0 ? OptionalDouble.empty() : OptionalDouble.of(percent);
        } catch (NumberFormatException ignored) {
            return OptionalDouble.empty();
        }
    }
}
