// Stand-in for Minecraft's VoxelShape (intermediary class_265): a block's collision shape, here empty or the full cube.
package net.minecraft;

public final class class_265 {
    public static final class_265 EMPTY = new class_265(false);
    public static final class_265 FULL_CUBE = new class_265(true);

    /**
     * Only empty or full cube here; game shapes can hold any set of boxes.
     */
    private final boolean full;

    private class_265(boolean full) {
        this.full = full;
    }

    /** isEmpty */
    public boolean method_1110() {
        return !full;
    }

    @Override
    public String toString() {
        return full ? "VoxelShape[full cube]" : "VoxelShape[empty]";
    }
}
