// Stand-in for Minecraft's AnimationState (intermediary class_7094): whether an entity animation runs and since when.
package net.minecraft;

public class class_7094 {
    private long startTick = Long.MIN_VALUE;

    /** Starts the animation at the given entity age. */
    public void start(int age) {
        startTick = age;
    }

    /** Starts it unless it already runs. */
    public void startIfNotRunning(int age) {
        if (!method_41327()) {
            start(age);
        }
    }

    public void stop() {
        startTick = Long.MIN_VALUE;
    }

    /** isRunning */
    public boolean method_41327() {
        return startTick != Long.MIN_VALUE;
    }

    /** Ticks since start at the given age, or -1 when stopped. */
    public long runningTicks(int age) {
        return method_41327() ? age - startTick : -1;
    }
}
