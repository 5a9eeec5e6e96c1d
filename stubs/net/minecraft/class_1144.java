// Stand-in for Minecraft's SoundManager (intermediary class_1144): records every sound played and ticks the tickable ones until they are done.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    /** One line per sound started: "sound at x y z volume v pitch p". */
    public final List<String> played = new ArrayList<>();
    private final List<class_1117> ticking = new ArrayList<>();

    /**
     * Only records a text line and keeps a tickable sound for tick(); Minecraft's SoundManager
     * hands the sound to its sound system, which loads and plays the audio.
     */
    public void method_4873(class_1113 sound) {
        if (sound instanceof class_1102 instance) {
            played.add(String.format(java.util.Locale.ROOT, "%s at %.2f %.2f %.2f volume %.2f pitch %.2f%s",
                    instance.sound(), instance.x(), instance.y(), instance.z(), instance.volume(),
                    instance.pitch(), instance.repeats() ? " (repeating)" : ""));
        } else {
            played.add(String.valueOf(sound));
        }
        if (sound instanceof class_1117 tickable && !tickable.isDone()) {
            ticking.add(tickable);
        }
    }

    /** Host side: ticks every playing tickable sound and stops the ones that are done. */
    public void tick() {
        for (class_1117 sound : List.copyOf(ticking)) {
            if (!sound.isDone()) {
                sound.method_16896();
            }
            if (sound.isDone()) {
                ticking.remove(sound);
            }
        }
    }

    /**
     * Only forgets the tickable sounds; the lines already in played stay, and no audio is stopped
     * since none plays in this stub.
     */
    public void stopAll() {
        ticking.clear();
    }
}
