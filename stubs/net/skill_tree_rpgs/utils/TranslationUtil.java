// Stand-in for Skill Tree RPGs' TranslationUtil: tooltip lines of skill definitions, from resolvers keyed by definition id.
package net.skill_tree_rpgs.utils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

public final class TranslationUtil {
    /** Extra tooltip lines per definition id; other mods put theirs here. */
    @SuppressWarnings("rawtypes")
    public static final Map<String, Supplier<List>> resolvers = new ConcurrentHashMap<>();

    private TranslationUtil() {}

    /** The lines that describe a spell: its name and its description (lang keys spell.<ns>.<path>.name/.description). */
    public static List<class_2561> resolveSpellDetails(class_2960 spellId) {
        String key = "spell." + spellId.method_12836() + "." + spellId.method_12832();
        return List.of(class_2561.method_43471(key + ".name"), class_2561.method_43471(key + ".description"));
    }

    /** The tooltip lines of a definition: its resolver's lines, or none. */
    @SuppressWarnings("rawtypes")
    public static List resolve(String definitionId) {
        Supplier<List> resolver = resolvers.get(definitionId);
        return resolver == null ? List.of() : resolver.get();
    }
}
