// Stand-in for Minecraft's AbstractInventoryScreen (intermediary class_485): an inventory screen that may show the status effects beside it.
package net.minecraft;

public class class_485<T> extends class_437 {
    private final boolean hideStatusEffectHud;

    public class_485(class_2561 title, boolean hideStatusEffectHud) {
        super(title);
        this.hideStatusEffectHud = hideStatusEffectHud;
    }

    public boolean method_38934() {
        return hideStatusEffectHud;
    }
}
