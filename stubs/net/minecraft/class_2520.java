// Stand-in for Minecraft's NbtElement (intermediary class_2520): one typed NBT value.
package net.minecraft;

public interface class_2520 {
    byte BYTE_TYPE = 1;
    byte SHORT_TYPE = 2;
    byte INT_TYPE = 3;
    byte LONG_TYPE = 4;
    byte FLOAT_TYPE = 5;
    byte DOUBLE_TYPE = 6;
    byte STRING_TYPE = 8;
    byte LIST_TYPE = 9;
    /**
     * Minecraft's types 0, 7, 11, 12 lack constants here.
     */
    byte COMPOUND_TYPE = 10;
    /** Asks for any number type in contains(key, type). */
    int NUMBER_TYPE = 99;

    byte getType();

    /** asString: a string's own value; other elements in SNBT form. */
    String method_10714();

    class_2520 copy();
}
