// Stand-in for Minecraft's Random (intermediary class_5819): a seeded random number source.
package net.minecraft;

public class class_5819 {
    private final java.util.Random random;

    protected class_5819(long seed) {
        this.random = new java.util.Random(seed);
    }

    /** create(): a random seed. */
    public static class_5819 method_43047() {
        return new class_5819(System.nanoTime() ^ java.util.concurrent.ThreadLocalRandom.current().nextLong());
    }

    /** create(seed) */
    public static class_5819 method_43049(long seed) {
        // Wraps java.util.Random with no thread check; the game's seeded random throws when two
        // threads use it.
        return new class_5819(seed);
    }

    /** nextInt(bound) */
    public int method_43048(int bound) {
        return random.nextInt(bound);
    }

    /** nextInt() */
    public int method_43054() {
        return random.nextInt();
    }

    /** nextBoolean */
    public boolean method_43056() {
        return random.nextBoolean();
    }

    /** nextFloat */
    public float method_43057() {
        return random.nextFloat();
    }

    /** nextDouble */
    public double method_43058() {
        return random.nextDouble();
    }

    /** nextGaussian */
    public double method_43059() {
        return random.nextGaussian();
    }
}
