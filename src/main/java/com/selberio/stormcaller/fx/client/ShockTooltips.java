package com.selberio.stormcaller.fx.client;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.config.StormcallerConfig;
import com.selberio.stormcaller.item.StormcallerItems;
import com.selberio.stormcaller.platform.ClientServices;
import com.selberio.stormcaller.shock.ShockImpacts;
import com.selberio.stormcaller.spell.MaxTargets;
import com.selberio.stormcaller.spell.StoredCharge;
import com.selberio.stormcaller.trinket.BallLightning;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2477;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.api.spell.tooltip.TooltipTokens;
import net.spell_engine.internals.SpellModifiers;
import net.spell_engine.internals.impact.SpellEstimation;
import net.spell_engine.rpg_series.item.Weapon;
import net.spell_power.api.SpellPower;

/**
 * Mirrors {@link ShockImpacts} into spell tooltips. A custom tokenizer is
 * registered for every Stormcaller spell plus every other spell that has a
 * shock chance; it fills in Stormcaller's own {@code {key}} tokens and appends
 * the shock chance line. The line exists exactly while {@link ShockImpacts}
 * reports a base chance for the spell.
 */
public final class ShockTooltips {
    /**
     * Translation keys for the appended line; each lookup also passes an English fallback.
     */
    private static final String CHANCE_KEY = "spell.tooltip.stormcaller.shock_chance";
    private static final String ALWAYS_KEY = "spell.tooltip.stormcaller.shock_always";
    private static final String DISCHARGE_NOTE_KEY = "spell.tooltip.stormcaller.stored_charge.discharge_no_charge";

    private static final String RICOCHET_RANGE_ADD = "{ricochet_range_add}";
    private static final String NOVA_STUN = "{nova_stun}";
    private static final String CLOUD_RADIUS_ADD = "{cloud_radius_add}";
    private static final String CLOUD_MAX_TARGETS = "{cloud_max_targets}";
    private static final String STATIC_RAIN_DURATION = "{static_rain_duration}";
    private static final String CONDUCTOR_COOLDOWN = "{conductor_cooldown}";

    /** Spells whose tokenizer we registered. */
    private static final Set<class_2960> OWN = new HashSet<>();

    private ShockTooltips() {}

    public static void register() {
        // Rescan the spell registry each time the client logs in.
        ClientServices.CLIENT.onClientLoggingIn(ShockTooltips::scan);
    }

    private static void scan() {
        class_638 level = class_310.method_1551().field_1687;
        // Without a client level nothing is registered, and the scan only runs again at the next
        // login.
        if (level == null) return;
        SpellRegistry.stream(level).forEach(entry -> {
            var id = entry.method_40237().method_29177();
            // Only the "stormcaller" namespace counts as our own; other spells qualify only
            // through a shock chance.
            boolean ownSpell = id.method_12836().equals("stormcaller");
            // Our spells need the substitution pass even without a shock chance,
            // since they carry their own tokens ({cloud_radius_add}, {nova_stun}, ...).
            if (!ownSpell && ShockImpacts.baseChance(entry.comp_349()).isEmpty()) return;
            // Leave spells alone whose tokenizer someone else registered.
            if (!OWN.contains(id) && TooltipTokens.customFor(id) != null) return;
            // Substitution runs first so that append() sees the finished text, including single
            // "%" signs from {charge_shock}.
            TooltipTokens.registerCustom(id, args -> {
                String description = extraTokens(args.description(), args.spellEntry(), args.player());
                return append(description, args.spellEntry().comp_349());
            });
            // Recorded so that the next login's scan re-registers this spell instead of taking our
            // own tokenizer for someone else's.
            OWN.add(id);
        });
    }

    /** Stormcaller's own {@code {...}} tooltip tokens, e.g. the ricochet "+N"
     *  delta summed from the spell's modifiers. */
    private static String extraTokens(String description, class_6880<Spell> entry, class_1657 player) {
        Spell spell = entry.comp_349();
        // With null modifiers the token is left in the text unreplaced. Example: ricochet_range 2
        // and 1.5 on two modifiers gives 3.5.
        if (description.contains(RICOCHET_RANGE_ADD) && spell.modifiers != null) {
            float add = 0f;
            for (var modifier : spell.modifiers) {
                if (modifier.projectile_perks != null) add += modifier.projectile_perks.ricochet_range;
            }
            description = description.replace(RICOCHET_RANGE_ADD, TooltipTokens.formattedNumber(add));
        }
        // This is the same summation as the ricochet case, over the cloud radius_add values.
        if (description.contains(CLOUD_RADIUS_ADD) && spell.modifiers != null) {
            float add = 0f;
            for (var modifier : spell.modifiers) {
                if (modifier.cloud != null) add += modifier.cloud.radius_add;
            }
            description = description.replace(CLOUD_RADIUS_ADD, TooltipTokens.formattedNumber(add));
        }
        if (description.contains(CLOUD_MAX_TARGETS)) {
            description = description.replace(CLOUD_MAX_TARGETS,
                    Integer.toString(MaxTargets.of(spell)));
        }
        if (description.contains(NOVA_STUN)) {
            // Base config plus any player-resolved modifiers stacked on the entry.
            float seconds = (float) StormcallerConfig.get(StormcallerConfig.NOVA_STUN_SECONDS);
            // Without a player only the configured base duration is shown.
            if (player != null) {
                for (var modifier : SpellModifiers.of(
                        player, entry)) seconds += modifier.effect_duration_add;
            }
            description = description.replace(NOVA_STUN,
                    TooltipTokens.formattedNumber(seconds));
        }
        if (description.contains(STATIC_RAIN_DURATION)) {
            // This is a fixed 1.5 seconds and is not read from any config.
            description = description.replace(STATIC_RAIN_DURATION,
                    TooltipTokens.formattedNumber(1.5f));
        }
        if (description.contains(CONDUCTOR_COOLDOWN)) {
            // The cooldown of Chain Lightning, read straight from the registry.
            var chain = spell(Stormcaller.id("chain_lightning"));
            // A missing Chain Lightning spell or a missing cooldown shows as 0.
            float seconds = chain != null && chain.cost.cooldown != null
                    ? chain.cost.cooldown.duration : 0f;
            description = description.replace(CONDUCTOR_COOLDOWN,
                    TooltipTokens.formattedNumber(seconds));
        }
        // The prefix checks skip registry lookups for descriptions that do not use these token
        // groups.
        if (description.contains("{field_")) {
            description = fieldTokens(description, entry, player);
        }
        if (description.contains("{ball_")) {
            description = ballTokens(description, entry, player);
        }
        if (description.contains("{charge_")) {
            // The discharge note becomes empty when discharge hits do charge.
            description = description.replace("{charge_max}", Integer.toString(StoredCharge.maxCharges()))
                    .replace("{charge_ricochet}", Integer.toString(StoredCharge.extraRicochets()))
                    .replace("{charge_decay}", TooltipTokens.formattedNumber((float) StoredCharge.decaySeconds()))
                    .replace("{charge_shock}", percent(StoredCharge.dischargeShockChance()))
                    .replace("{charge_discharge_note}", StoredCharge.dischargeHitsCharge() ? ""
                            : class_2477.method_10517().method_4679(DISCHARGE_NOTE_KEY, "; its hits do not charge"));
        }
        return description;
    }

    /** The numbers behind the {@code {field_...}} tokens, taken from the
     *  counterpart {@code _field} spell of the described one: cloud
     *  duration/radius from its first cloud, damage from its coefficient and
     *  the player's base spell power, and its shock chance. Resolved by id
     *  convention off the described spell. */
    private static String fieldTokens(String description, class_6880<Spell> entry,
                                      class_1657 player) {
        // A holder without a key yields a null id. In that case and when no field spell exists,
        // the {field_...} tokens stay in the text.
        var id = entry.method_40230().map(key -> key.method_29177()).orElse(null);
        // Example: for the id "x:y" the counterpart looked up is "x:y_field".
        var field = id == null ? null : spell(class_2960.method_60655(
                id.method_12836(), id.method_12832() + "_field"));
        if (field == null || field.deliver == null || field.deliver.clouds == null || field.deliver.clouds.isEmpty()) {
            return description;
        }
        var cloud = field.deliver.clouds.get(0);
        float damageCoefficient = 0f;
        // Only the first DAMAGE impact is used. With none, the damage shows as 0.
        for (var impact : field.impacts) {
            if (impact.action != null && impact.action.type == Spell.Impact.Action.Type.DAMAGE
                    && impact.action.damage != null) {
                damageCoefficient = impact.action.damage.spell_power_coefficient;
                break;
            }
        }
        // Without a player the spell power is 0, so {field_damage} shows 0.
        double spellPower = player == null ? 0.0 : SpellPower
                .getSpellPower(field.school, player).baseValue();
        // Example: 0.065 becomes 6.5. The value is handed to formattedNumber without the
        // one-decimal rounding of percent().
        double shock = ShockImpacts.baseChance(field).orElse(0.0) * 100.0;
        return description
                .replace("{field_duration}", TooltipTokens.formattedNumber(cloud.time_to_live_seconds))
                .replace("{field_radius}", TooltipTokens.formattedNumber(cloud.volume.radius))
                .replace("{field_damage}", TooltipTokens.formattedNumber(
                        (float) (damageCoefficient * spellPower)))
                .replace("{field_shock}", TooltipTokens.formattedNumber((float) shock));
    }

    /** The ball lightning numbers: the ball config rows, the spell's cooldown,
     *  and damage and shock chance of the zap and discharge spells (the staff
     *  variants for the staff spell, estimated with the Stormbringer). */
    private static String ballTokens(String description, class_6880<Spell> entry,
                                     class_1657 player) {
        Spell spell = entry.comp_349();
        var config = BallLightning.config();
        // The staff spell uses the staff zap and discharge spells and a Stormbringer stack; every
        // other spell uses an empty stack.
        boolean staff = entry.method_40226(BallLightning.STAFF_SPELL);
        Spell zap = spell(staff ? BallLightning.STAFF_ZAP_SPELL : BallLightning.ZAP_SPELL);
        Spell discharge = spell(staff ? BallLightning.STAFF_DISCHARGE_SPELL : BallLightning.DISCHARGE_SPELL);
        // With the empty stack, damageOf always takes the coefficient fallback.
        var weapon = staff ? stormbringerStack(player) : class_1799.field_8037;
        float cooldown = spell.cost != null && spell.cost.cooldown != null ? spell.cost.cooldown.duration : 0f;
        return description
                .replace("{ball_duration}", TooltipTokens.formattedNumber(config.duration_seconds))
                .replace("{ball_pulse}", TooltipTokens.formattedNumber(config.pulse_seconds))
                .replace("{ball_range}", TooltipTokens.formattedNumber(config.range))
                .replace("{ball_targets}", Integer.toString(config.max_targets))
                .replace("{ball_cooldown}", TooltipTokens.formattedNumber(cooldown))
                .replace("{ball_zap_damage}", damageOf(zap, player, weapon))
                .replace("{ball_zap_shock}", shockOf(zap))
                .replace("{ball_discharge_damage}", damageOf(discharge, player, weapon))
                .replace("{ball_discharge_shock}", shockOf(discharge))
                .replace("{ball_staff_max}", Integer.toString(BallLightning.maxStaffBalls()));
    }

    /** A chance as percent, rounded to one decimal ("6.5%", "7%"). */
    private static String percent(double chance) {
        // Example: 0.065 becomes 65, then 6.5, giving "6.5%". 0.07 becomes 70, then 7.0, giving
        // "7%" with the ".0" dropped.
        double value = Math.round(chance * 1000.0) / 10.0;
        return (value == Math.rint(value) ? Integer.toString((int) value) : Double.toString(value)) + "%";
    }

    /** The Stormbringer stack to estimate with: the held one if the player
     *  holds it, else a fresh stack; empty if the item is missing. */
    private static class_1799 stormbringerStack(
            class_1657 player) {
        Weapon.Entry weapon = StormcallerItems.staffStormbringer;
        if (weapon == null || weapon.item() == null) {
            return class_1799.field_8037;
        }
        // The held main-hand stack is preferred so that the estimate reflects that actual item.
        if (player != null && player.method_6047().method_31574(weapon.item())) {
            return player.method_6047();
        }
        return new class_1799(weapon.item());
    }

    /** The base impact damage of a spell — via spell-engine's damage
     *  estimation when there is a player and a weapon, else the raw
     *  coefficient × the caster's base spell power. */
    private static String damageOf(Spell spell, class_1657 player,
                                   class_1799 weapon) {
        // A missing spell is shown as "?" rather than as a number.
        if (spell == null) return "?";
        if (player != null && !weapon.method_7960()) {
            var damage = SpellEstimation
                    .estimate(spell, player, weapon).damage();
            // When the estimate is empty, the code falls through to the raw coefficient path.
            if (!damage.isEmpty()) {
                // The minimum of the first damage entry is shown.
                return TooltipTokens.formattedNumber((float) damage.get(0).min());
            }
        }
        float coefficient = 0f;
        for (var impact : spell.impacts) {
            if (impact.action != null
                    && impact.action.type == Spell.Impact.Action.Type.DAMAGE
                    && impact.action.damage != null) {
                coefficient = impact.action.damage.spell_power_coefficient;
                break;
            }
        }
        double spellPower = player == null ? 0.0 : SpellPower
                .getSpellPower(spell.school, player).baseValue();
        return TooltipTokens.formattedNumber((float) (coefficient * spellPower));
    }

    /** The shock proc chance as printed on the spell — "6.5%", "7%". */
    private static String shockOf(Spell spell) {
        // A missing spell or a spell without a chance shows as "0%".
        double chance = spell == null ? 0.0 : ShockImpacts.baseChance(spell).orElse(0.0);
        double value = Math.round(chance * 1000.0) / 10.0; // one decimal
        return (value == Math.rint(value) ? Integer.toString((int) value) : Double.toString(value)) + "%";
    }

    private static Spell spell(class_2960 id) {
        var level = class_310.method_1551().field_1687;
        if (level == null) return null;
        return SpellRegistry.from(level)
                .method_17966(id).orElse(null);
    }

    private static String append(String description, Spell spell) {
        var chance = ShockImpacts.baseChance(spell);
        if (chance.isEmpty()) return description;
        double value = chance.getAsDouble();
        String line;
        // At 1.0 or above the "always" line replaces the percentage.
        if (value >= 1.0) {
            line = class_2477.method_10517().method_4679(ALWAYS_KEY, "Always shocks.");
        } else {
            // One decimal, trailing zero dropped — rounding precedes formatting
            // so a float like 6.500000953674316 never leaks digits.
            double percent = Math.round(value * 1000.0) / 10.0;
            String shown = percent == Math.rint(percent)
                    ? Integer.toString((int) percent) : Double.toString(percent);
            // The fallback uses "%%". The description is checked next so that the line matches its
            // percent style.
            line = class_2477.method_10517().method_4679(CHANCE_KEY, "Shock chance: {chance}%%")
                    .replace("{chance}", shown);
            // Where the description already carries single percent signs,
            // use a single one in our line too.
            if (description.replace("%%", "").contains("%")) {
                line = line.replace("%%", "%");
            }
        }
        // The line is joined to the description with a single space on the same line.
        return description + " " + line;
    }
}
