// Stand-in for Fabric API's Event: listeners kept per phase; the invoker calls them phase by phase in the declared order.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_2960;

/**
 * Phases are ordered by {@link #addPhaseOrdering}; phases without an order between them run in the
 * order they were first named (the default phase first). The invoker is rebuilt on each change and
 * walks its own array, so a listener registered during a dispatch runs from the next one on.
 */
public class Event<T> {
    public static final class_2960 DEFAULT_PHASE = class_2960.method_60655("fabric", "default");

    private final Class<? super T> type;
    private final Function<T[], T> invokerFactory;
    private final Map<class_2960, List<T>> phases = new LinkedHashMap<>();
    private final List<class_2960[]> orderings = new ArrayList<>();
    private volatile T invoker;

    public Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        phases.put(DEFAULT_PHASE, new ArrayList<>());
        rebuild();
    }

    public final T invoker() {
        return invoker;
    }

    public void register(T listener) {
        register(DEFAULT_PHASE, listener);
    }

    public synchronized void register(class_2960 phase, T listener) {
        if (phase == null || listener == null) {
            throw new NullPointerException("phase and listener must not be null");
        }
        phases.computeIfAbsent(phase, p -> new ArrayList<>()).add(listener);
        rebuild();
    }

    public synchronized void addPhaseOrdering(class_2960 firstPhase, class_2960 secondPhase) {
        if (firstPhase.equals(secondPhase)) {
            throw new IllegalArgumentException("Tried to order phase " + firstPhase + " after itself");
        }
        phases.computeIfAbsent(firstPhase, p -> new ArrayList<>());
        phases.computeIfAbsent(secondPhase, p -> new ArrayList<>());
        orderings.add(new class_2960[] {firstPhase, secondPhase});
        rebuild();
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        List<T> all = new ArrayList<>();
        for (class_2960 phase : sortedPhases()) {
            all.addAll(phases.get(phase));
        }
        T[] array = (T[]) Array.newInstance(type, all.size());
        invoker = invokerFactory.apply(all.toArray(array));
    }

    /** Repeatedly takes the first phase (in first-named order) that no remaining phase must precede. */
    private List<class_2960> sortedPhases() {
        List<class_2960> remaining = new ArrayList<>(phases.keySet());
        List<class_2960> sorted = new ArrayList<>();
        while (!remaining.isEmpty()) {
            class_2960 next = null;
            for (class_2960 candidate : remaining) {
                boolean blocked = false;
                for (class_2960[] order : orderings) {
                    if (order[1].equals(candidate) && remaining.contains(order[0])) {
                        blocked = true;
                        break;
                    }
                }
                if (!blocked) {
                    next = candidate;
                    break;
                }
            }
            // A cycle: take the phases on it in first-named order.
            sorted.add(next != null ? next : remaining.get(0));
            remaining.remove(sorted.get(sorted.size() - 1));
        }
        return sorted;
    }
}
