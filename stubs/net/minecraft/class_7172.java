// Stand-in for Minecraft's SimpleOption (intermediary class_7172): one option value.
package net.minecraft;

/**
 * There is no setter, so the value stays as it was constructed.
 */
public class class_7172<T> {
    private T value;

    public class_7172(T value) {
        this.value = value;
    }

    public T method_41753() {
        return value;
    }
}
