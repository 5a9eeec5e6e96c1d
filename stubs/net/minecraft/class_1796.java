// Stand-in for Minecraft's ItemCooldownManager (intermediary class_1796): per-item cooldowns that count down in ticks.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1796 {
    private final Map<class_1792, Entry> entries = new HashMap<>();
    private int tick;

    private record Entry(int endTick) {
    }

    /** isCoolingDown */
    public boolean method_7904(class_1792 item) {
        return getRemainingTicks(item) > 0;
    }

    public void set(class_1792 item, int duration) {
        if (duration > 0) {
            entries.put(item, new Entry(tick + duration));
        } else {
            entries.remove(item);
        }
    }

    public int getRemainingTicks(class_1792 item) {
        Entry entry = entries.get(item);
        return entry == null ? 0 : Math.max(0, entry.endTick() - tick);
    }

    /** One game tick (called by the player's tick); finished cooldowns are dropped. */
    public void update() {
        tick++;
        entries.values().removeIf(entry -> entry.endTick() <= tick);
    }
}
