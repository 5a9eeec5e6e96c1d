// Stand-in for Minecraft's AnimationState (intermediary class_7094): whether an entity animation runs and since when.
package net.minecraft;

public class class_7094 {
    private long startTick = Long.MIN_VALUE;

    /** Starts the animation at the given entity age. */
    public void start(int age) {
        startTick = age;
    }

    public void stop() {
        startTick = Long.MIN_VALUE;
    }

    /** isRunning */
    public boolean method_41327() {
        return startTick != Long.MIN_VALUE;
    }
}
