// Stand-in for Minecraft's ParticleEffect (intermediary class_2394): a particle to spawn (recorded, not drawn).
package net.minecraft;

public interface class_2394 {
    /** The id of the particle type (what a run prints). */
    class_2960 getTypeId();
}
