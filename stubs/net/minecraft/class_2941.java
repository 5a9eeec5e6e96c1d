// Stand-in for Minecraft's TrackedDataHandler (intermediary class_2941): the kind of value a tracked datum holds.
package net.minecraft;

public interface class_2941<T> {
    /** A copy of the value for the tracker (values of the built-in kinds are immutable). */
    default T copy(T value) {
        return value;
    }

    static <T> class_2941<T> of(String name) {
        // Holds only a name; game handlers also carry a packet codec.
        return new class_2941<>() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
