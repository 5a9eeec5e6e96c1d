// Stand-in for Minecraft's StatusEffectInstance (intermediary class_1293): an effect with duration, amplifier and display flags.
package net.minecraft;

public class class_1293 {
    /** Duration value meaning "never expires". */
    public static final int INFINITE = -1;

    private final class_6880<class_1291> type;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean showParticles;
    private boolean showIcon;

    public class_1293(class_6880<class_1291> type, int duration) {
        this(type, duration, 0, false, true, true);
    }

    public class_1293(class_6880<class_1291> type, int duration, int amplifier) {
        this(type, duration, amplifier, false, true, true);
    }

    public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient,
                      boolean showParticles, boolean showIcon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
        this.showIcon = showIcon;
    }

    public class_1293(class_1293 other) {
        this(other.type, other.duration, other.amplifier, other.ambient, other.showParticles, other.showIcon);
    }

    /** getEffectType */
    public class_6880<class_1291> getEffectType() {
        return type;
    }

    /** equals(RegistryEntry): whether this instance is of the given effect. */
    public boolean method_55654(class_6880<class_1291> effect) {
        return type.equals(effect);
    }

    /** getAmplifier */
    public int method_5578() {
        return amplifier;
    }

    /** shouldShowParticles */
    public boolean method_5581() {
        return showParticles;
    }

    /** getDuration */
    public int method_5584() {
        return duration;
    }

    /** isAmbient */
    public boolean method_5591() {
        return ambient;
    }

    /** shouldShowIcon */
    public boolean method_5592() {
        return showIcon;
    }

    /**
     * Merges a newer instance of the same effect: a higher amplifier replaces amplifier and
     * duration, the same amplifier with a longer duration extends it. Returns whether anything changed.
     */
    public boolean upgrade(class_1293 that) {
        // A different effect gives false here; Minecraft's upgrade logs a warning and merges
        // anyway.
        if (!type.equals(that.type)) {
            return false;
        }
        boolean changed = false;
        // No hidden effect is kept: Minecraft stores the weaker, longer-lasting instance, or the
        // one a stronger effect replaces, and resumes it when the current one runs out.
        if (that.amplifier > amplifier) {
            amplifier = that.amplifier;
            duration = that.duration;
            changed = true;
        } else if (that.amplifier == amplifier && longer(that.duration, duration)) {
            duration = that.duration;
            changed = true;
        }
        if (that.ambient != ambient && (!that.ambient || changed)) {
            ambient = that.ambient;
            changed = true;
        }
        if (that.showParticles != showParticles) {
            showParticles = that.showParticles;
            changed = true;
        }
        if (that.showIcon != showIcon) {
            showIcon = that.showIcon;
            changed = true;
        }
        return changed;
    }

    private static boolean longer(int a, int b) {
        if (a == INFINITE) {
            return b != INFINITE;
        }
        return b != INFINITE && a > b;
    }

    /**
     * One tick of the effect on its entity: runs the effect's per-tick work and counts down.
     * Returns false once the effect has run out (or its work asked for removal).
     */
    public boolean update(class_1309 entity) {
        if (duration == 0) {
            return false;
        }
        class_1291 effect = type.comp_349();
        // An infinite effect passes its duration of -1 to canApplyUpdateEffect; Minecraft passes
        // the entity's age instead, so interval-based effects still fire. Minecraft also keeps
        // counting down after the effect's work fails and removes the effect through the entity,
        // rather than returning false here.
        if (effect.canApplyUpdateEffect(duration, amplifier) && !effect.applyUpdateEffect(entity, amplifier)) {
            return false;
        }
        if (duration != INFINITE) {
            duration--;
        }
        return duration != 0;
    }

    @Override
    public String toString() {
        return "StatusEffectInstance[" + type.method_40230().map(k -> k.method_29177().toString()).orElse("?")
                + " x " + (amplifier + 1) + ", duration " + duration + "]";
    }
}
