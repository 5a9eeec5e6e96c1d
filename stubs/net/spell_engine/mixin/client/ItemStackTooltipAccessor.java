// Stand-in for Spell Engine's ItemStackTooltipAccessor: reaches the item stack's attribute-modifier tooltip line ("+N Attribute"); the stand-in item stack implements it.
package net.spell_engine.mixin.client;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_6880;

public interface ItemStackTooltipAccessor {
    /**
     * Adds one line for the modifier: "attribute.modifier.plus.N" or "take.N" (N = operation index) with the
     * amount (times 100 for the multiplying operations) and the attribute's name.
     */
    default void spellEngine_appendAttributeModifierTooltip(Consumer<class_2561> textConsumer, class_1657 player,
            class_6880<class_1320> attribute, class_1322 modifier) {
        // Unlike vanilla's ItemStack method, this stub ignores the player (no base attack damage
        // or speed added, no "equals" line) and gives the line no color.
        double amount = modifier.value();
        if (modifier.operation() != class_1322.class_1323.field_6328) {
            amount *= 100.0;
        }
        DecimalFormat format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        String key = "attribute.modifier." + (amount >= 0 ? "plus." : "take.") + modifier.operation().ordinal();
        textConsumer.accept(class_2561.method_43469(key, format.format(Math.abs(amount)),
                class_2561.method_43471(attribute.comp_349().getTranslationKey())));
    }
}
