// Stand-in for Minecraft's TickableSoundInstance (intermediary class_1117): a sound updated every client tick until it is done.
package net.minecraft;

public interface class_1117 extends class_1113 {
    boolean isDone();

    void method_16896();
}
