// Stand-in for Minecraft's AbstractBlock (intermediary class_4970): holder of AbstractBlockState.
package net.minecraft;

public abstract class class_4970 {

    /** Stand-in for AbstractBlock.AbstractBlockState: a block state that is solid (a full cube) or not. */
    public abstract static class class_4971 {
        private final boolean solid;

        protected class_4971(boolean solid) {
            this.solid = solid;
        }

        /** getCollisionShape */
        public class_265 method_26220(class_1922 world, class_2338 pos) {
            // Ignores world and pos; in the game each block supplies its own shape.
            return solid ? class_265.FULL_CUBE : class_265.EMPTY;
        }

        public boolean isSolid() {
            return solid;
        }
    }
}
