// Stand-in for Spell Engine's Synchronized: marks status effects whose presence is synchronized to clients.
package net.spell_engine.api.effect;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.class_1291;

public final class Synchronized {
    private static final Set<class_1291> SYNCHRONIZED = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    private Synchronized() {
    }

    /**
     * Only fills a set that nothing reads; Spell Engine itself syncs such effects to clients.
     */
    public static void configure(class_1291 effect, boolean synchronize) {
        if (synchronize) {
            SYNCHRONIZED.add(effect);
        } else {
            SYNCHRONIZED.remove(effect);
        }
    }
}
