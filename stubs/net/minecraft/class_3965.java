// Stand-in for Minecraft's BlockHitResult (intermediary class_3965): a ray's hit on a block (or a miss at the ray's end).
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2338 blockPos;
    private final boolean missed;
    private final boolean insideBlock;

    public class_3965(class_243 pos, class_2338 blockPos, boolean insideBlock) {
        this(false, pos, blockPos, insideBlock);
    }

    private class_3965(boolean missed, class_243 pos, class_2338 blockPos, boolean insideBlock) {
        super(pos);
        this.missed = missed;
        this.blockPos = blockPos;
        this.insideBlock = insideBlock;
    }

    /** createMissed: a miss that ends at the given point. */
    public static class_3965 createMissed(class_243 pos, class_2338 blockPos) {
        // The game's miss also takes the side hit; this stub keeps no side.
        return new class_3965(true, pos, blockPos, false);
    }

    @Override
    public class_239.class_240 method_17783() {
        return missed ? class_239.class_240.field_1333 : class_239.class_240.BLOCK;
    }

    @Override
    public String toString() {
        return "BlockHitResult[" + method_17783() + " at " + pos.field_1352 + ", " + pos.field_1351 + ", "
                + pos.field_1350 + "]";
    }
}
