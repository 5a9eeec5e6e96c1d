// Stand-in for Minecraft's RenderTickCounter (intermediary class_9779): the partial tick of the frame being drawn.
package net.minecraft;

public class class_9779 {
    private float tickDelta;

    public class_9779(float tickDelta) {
        this.tickDelta = tickDelta;
    }

    /**
     * ignoreFreeze is ignored here; in the game the value depends on it while ticking is frozen.
     */
    public float method_60637(boolean ignoreFreeze) {
        return tickDelta;
    }
}
