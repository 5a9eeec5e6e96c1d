// Stand-in for Minecraft's SoundEvent (intermediary class_3414): a sound, named by its id.
package net.minecraft;

public class class_3414 {
    private final class_2960 id;

    protected class_3414(class_2960 id) {
        this.id = id;
    }

    public static class_3414 of(class_2960 id) {
        return new class_3414(id);
    }

    @Override
    public String toString() {
        return "SoundEvent[" + id + "]";
    }
}
