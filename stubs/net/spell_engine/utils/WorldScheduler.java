// Stand-in for Spell Engine's WorldScheduler: runs tasks a number of server ticks later, per world.
package net.spell_engine.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1937;

public interface WorldScheduler {
    void schedule(int delay, Runnable task);

    /** The scheduler of a world. */
    static WorldScheduler of(class_1937 world) {
        synchronized (Queue.QUEUES) {
            return Queue.QUEUES.computeIfAbsent(world, w -> new Queue());
        }
    }

    /** Counts down every world's tasks by one tick and runs those that are due (called each server tick). */
    static void tickAll() {
        List<Queue> queues;
        synchronized (Queue.QUEUES) {
            queues = new ArrayList<>(Queue.QUEUES.values());
        }
        for (Queue queue : queues) {
            queue.tick();
        }
    }

    final class Queue implements WorldScheduler {
        static final Map<class_1937, Queue> QUEUES = new WeakHashMap<>();

        private final List<Task> tasks = new ArrayList<>();

        private static final class Task {
            int remaining;
            final Runnable runnable;

            Task(int remaining, Runnable runnable) {
                this.remaining = remaining;
                this.runnable = runnable;
            }
        }

        @Override
        public synchronized void schedule(int delay, Runnable task) {
            tasks.add(new Task(Math.max(1, delay), task));
        }

        void tick() {
            List<Task> due = new ArrayList<>();
            synchronized (this) {
                for (Task task : new ArrayList<>(tasks)) {
                    if (--task.remaining <= 0) {
                        tasks.remove(task);
                        due.add(task);
                    }
                }
            }
            for (Task task : due) {
                task.runnable.run();
            }
        }
    }
}
