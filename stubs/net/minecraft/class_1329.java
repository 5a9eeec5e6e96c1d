// Stand-in for Minecraft's ClampedEntityAttribute (intermediary class_1329): an attribute whose value stays within min..max.
package net.minecraft;

public class class_1329 extends class_1320 {
    private final double minValue;
    private final double maxValue;

    public class_1329(String translationKey, double fallback, double min, double max) {
        super(translationKey, fallback);
        if (min > max) {
            throw new IllegalArgumentException("Minimum value cannot be bigger than maximum value!");
        }
        // Both out-of-range fallbacks get one message here, while Minecraft throws separate
        // messages for below the minimum and above the maximum.
        if (fallback < min || fallback > max) {
            throw new IllegalArgumentException("Default value cannot be outside the range");
        }
        this.minValue = min;
        this.maxValue = max;
    }

    @Override
    public double clamp(double value) {
        return Double.isNaN(value) ? minValue : Math.max(minValue, Math.min(maxValue, value));
    }
}
