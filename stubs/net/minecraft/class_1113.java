// Stand-in for Minecraft's SoundInstance (intermediary class_1113): a sound the client plays.
package net.minecraft;

public interface class_1113 {
    static class_5819 method_43221() {
        return class_5819.method_43047();
    }
}
