// Stand-in for Minecraft's AbstractSoundInstance (intermediary class_1102): a sound event with its position, volume, pitch and repeat settings.
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    protected final class_3414 sound;
    protected final class_3419 category;
    protected final class_5819 random;
    protected double field_5439;
    protected double field_5450;
    protected double field_5449;
    protected float field_5442 = 1.0f;
    protected float field_5441 = 1.0f;
    protected boolean field_5446;
    protected int field_5451;

    protected class_1102(class_3414 sound, class_3419 category, class_5819 random) {
        this.sound = sound;
        this.category = category;
        this.random = random;
    }

    public class_3414 sound() {
        return sound;
    }

    public double x() {
        return field_5439;
    }

    public double y() {
        return field_5450;
    }

    public double z() {
        return field_5449;
    }

    public float volume() {
        return field_5442;
    }

    public float pitch() {
        return field_5441;
    }

    public boolean repeats() {
        return field_5446;
    }
}
