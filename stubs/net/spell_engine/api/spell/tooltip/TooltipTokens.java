// Stand-in for Spell Engine's TooltipTokens: number formatting for spell tooltips, the custom description handlers registered per spell and the description line they end in.
package net.spell_engine.api.spell.tooltip;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.IllegalFormatException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;

import org.jetbrains.annotations.Nullable;

public final class TooltipTokens {
    private static final Map<class_2960, Custom> CUSTOM = new LinkedHashMap<>();

    private TooltipTokens() {
    }

    /** What a custom handler gets: the description with the engine's own tokens filled, the spell, the player. */
    public record Args(String description, class_6880<Spell> spellEntry, @Nullable class_1657 player) {
    }

    @FunctionalInterface
    public interface Custom {
        String apply(Args args);
    }

    /** Replaces the handler of the spell. */
    public static void registerCustom(class_2960 spellId, Custom handler) {
        CUSTOM.put(spellId, handler);
    }

    public static @Nullable Custom customFor(class_2960 spellId) {
        return CUSTOM.get(spellId);
    }

    /** Up to two decimals, no trailing zeros, dot as separator. */
    public static String formattedNumber(float number) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(number);
    }

    /**
     * Host side: the spell's tooltip description line as the engine shows it. The lang text of
     * {@code spell.<ns>.<path>.description} is read through {@code String.format} (a text it cannot format shows as
     * {@code "Format error: " + text}), passed through the spell's custom handler and shown as a translatable text, so
     * "%%" reads "%" (and the text shows as it is when any other "%" is left). The engine's own number tokens are not
     * computed by the stand-in.
     */
    public static class_5250 describe(class_2960 spellId, class_6880<Spell> spellEntry, @Nullable class_1657 player) {
        String key = "spell." + spellId.method_12836() + "." + spellId.method_12832() + ".description";
        String text = class_2477.method_10517().method_4679(key, "");
        String description;
        try {
            description = String.format(text);
        } catch (IllegalFormatException e) {
            description = "Format error: " + text;
        }
        return class_2561.method_43471(applyCustom(spellId, description, spellEntry, player));
    }

    /** Host side: the description after the spell's custom handler, or unchanged without one. */
    public static String applyCustom(class_2960 spellId, String description, class_6880<Spell> spellEntry,
            @Nullable class_1657 player) {
        Custom handler = CUSTOM.get(spellId);
        return handler == null ? description : handler.apply(new Args(description, spellEntry, player));
    }
}
