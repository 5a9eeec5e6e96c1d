// Stand-in for Minecraft's EntityAttribute (intermediary class_1320): an attribute with a fallback value and tracking flag.
package net.minecraft;

public class class_1320 {
    private final String translationKey;
    private final double fallback;
    private boolean tracked;

    protected class_1320(String translationKey, double fallback) {
        this.translationKey = translationKey;
        this.fallback = fallback;
    }

    /** setTracked */
    public class_1320 method_26829(boolean tracked) {
        this.tracked = tracked;
        return this;
    }

    public boolean isTracked() {
        return tracked;
    }

    public double getDefaultValue() {
        return fallback;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    /** Keeps a computed value within the attribute's range; a plain attribute has none. */
    public double clamp(double value) {
        return value;
    }

    @Override
    public String toString() {
        return "Attribute[" + translationKey + "]";
    }
}
