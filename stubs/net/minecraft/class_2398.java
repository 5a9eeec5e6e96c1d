// Stand-in for Minecraft's ParticleTypes (intermediary class_2398): the vanilla particle types the code names.
package net.minecraft;

public final class class_2398 {
    private class_2398() {
    }

    /** ELECTRIC_SPARK */
    public static final class_2400 field_29644 = register("electric_spark");

    private static class_2400 register(String path) {
        return class_2378.method_10230(class_7923.PARTICLE_TYPE, class_2960.method_60656(path), new class_2400());
    }
}
