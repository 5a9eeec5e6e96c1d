// Stand-in for Minecraft's RenderSystem (com.mojang.blaze3d): the current vertex sorting (by distance, as in the world pass).
package com.mojang.blaze3d.systems;

import net.minecraft.class_8251;

public final class RenderSystem {
    private static class_8251 vertexSorting = class_8251.BY_DISTANCE;

    private RenderSystem() {
    }

    public static class_8251 getVertexSorting() {
        // Fixed here; Minecraft's follows the projection.
        return vertexSorting;
    }
}
