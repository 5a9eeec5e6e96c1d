// Stand-in for Minecraft's ThreadExecutor (intermediary class_1255): runs a task at once on its own thread, otherwise queues it for the next task pass.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

public abstract class class_1255<R extends Runnable> implements Executor {
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private Thread thread = Thread.currentThread();
    private int running;

    /** Makes the calling thread the executor's own thread. */
    public void bindThread() {
        thread = Thread.currentThread();
    }

    public boolean isOnThread() {
        return Thread.currentThread() == thread;
    }

    @Override
    public void execute(Runnable task) {
        // A task is queued while a task pass is running, even on the executor's own thread;
        // Minecraft's ReentrantThreadExecutor does this, but the plain ThreadExecutor runs it at
        // once.
        if (isOnThread() && running == 0) {
            task.run();
        } else {
            synchronized (tasks) {
                tasks.add(task);
            }
        }
    }

    /** Runs every queued task (and the ones they queue). */
    public void runTasks() {
        running++;
        try {
            while (true) {
                Runnable next;
                synchronized (tasks) {
                    next = tasks.poll();
                }
                if (next == null) {
                    return;
                }
                next.run();
            }
        } finally {
            running--;
        }
    }
}
