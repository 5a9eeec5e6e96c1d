package com.selberio.stormcaller.fx.client;

import net.minecraft.class_1921;

/**
 * Render layers of the lightning effects. Every arc, flash and spark is drawn as plain
 * position-and-color quads, blended translucently, without a texture (ArcGeometry writes
 * only those two attributes).
 */
public final class FxRenderTypes {
    /** The layer every lightning arc is drawn into. */
    public static final class_1921 ARC =
            new class_1921("stormcaller_arc", class_1921.POSITION_COLOR, true, null);

    private FxRenderTypes() {
    }
}
