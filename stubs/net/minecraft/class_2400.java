// Stand-in for Minecraft's SimpleParticleType (intermediary class_2400): a particle type without parameters, also its own effect.
package net.minecraft;

public class class_2400 implements class_2394 {
    /**
     * Takes no alwaysShow flag, unlike Minecraft's SimpleParticleType constructor.
     */
    public class_2400() {
    }

    @Override
    public class_2960 getTypeId() {
        return class_7923.PARTICLE_TYPE.method_10221(this);
    }

    @Override
    public String toString() {
        class_2960 id = getTypeId();
        return id == null ? "particle[unregistered]" : id.toString();
    }
}
