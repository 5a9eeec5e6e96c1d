// Stand-in for Minecraft's ResourceManager (intermediary class_3300): the joined resources of the class path and the enabled packs.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public interface class_3300 extends class_5912 {
    /** Namespaces that have at least one resource. */
    Set<String> method_14487();

    /** Every pack's copy of this resource, lowest pack first. */
    List<class_3298> method_14489(class_2960 id);

    /** Resources under the folder {@code startingPath} whose id passes the filter; the top pack's copy wins. */
    Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate);
}
