// Stand-in for Skill Tree RPGs' TranslationUtil: tooltip lines of skill definitions, from resolvers keyed by definition id.
package net.skill_tree_rpgs.utils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.api.spell.tooltip.TooltipTokens;

public final class TranslationUtil {
    /** Extra tooltip lines per definition id; other mods put theirs here. */
    @SuppressWarnings("rawtypes")
    public static final Map<String, Supplier<List>> resolvers = new ConcurrentHashMap<>();

    private TranslationUtil() {}

    /**
     * The lines that describe a spell: its name (lang key spell.<ns>.<path>.name) and its description as Spell
     * Engine's tooltip shows it to the client player (the lang key's text when the client has no world or spell).
     */
    public static List<class_2561> resolveSpellDetails(class_2960 spellId) {
        String key = "spell." + spellId.method_12836() + "." + spellId.method_12832();
        class_310 client = class_310.method_1551();
        var spell = client.field_1687 == null ? null : SpellRegistry.from(client.field_1687).method_55841(spellId).orElse(null);
        return List.of(class_2561.method_43471(key + ".name"), spell == null ? class_2561.method_43471(key + ".description")
                : TooltipTokens.describe(spellId, spell, client.field_1724));
    }

    /** The tooltip lines of a definition: its resolver's lines, or none. */
    @SuppressWarnings("rawtypes")
    public static List resolve(String definitionId) {
        Supplier<List> resolver = resolvers.get(definitionId);
        return resolver == null ? List.of() : resolver.get();
    }
}
