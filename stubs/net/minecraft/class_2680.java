// Stand-in for Minecraft's BlockState (intermediary class_2680): the state of one block, here air or a solid full block.
package net.minecraft;

public class class_2680 extends class_4970.class_4971 {
    public static final class_2680 AIR = new class_2680(false);
    public static final class_2680 SOLID = new class_2680(true);

    /**
     * Only air or solid here; game states carry a block and its properties.
     */
    private class_2680(boolean solid) {
        super(solid);
    }

    @Override
    public String toString() {
        return isSolid() ? "BlockState[solid]" : "BlockState[air]";
    }
}
