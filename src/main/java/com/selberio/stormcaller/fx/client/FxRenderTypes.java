/*
 * Holds the single shared layer ARC, built once at class load by class_1921.method_23593; the
 * private constructor leaves ARC reachable only statically.
 */
package com.selberio.stormcaller.fx.client;

import net.minecraft.class_1921;

/**
 * Render layers of the lightning effects. Every arc, flash and spark is drawn as plain
 * position-and-color quads, blended, without a texture (ArcGeometry writes only those two
 * attributes): the game's own lightning layer.
 */
public final class FxRenderTypes {
    /** The layer every lightning arc is drawn into. */
    public static final class_1921 ARC = class_1921.method_23593();

    private FxRenderTypes() {
    }
}
