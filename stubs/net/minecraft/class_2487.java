// Stand-in for Minecraft's NbtCompound (intermediary class_2487): named NBT values with typed reads and writes.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2487 implements class_2520 {
    /** CODEC: encodes to a copy of the compound and decodes a compound back (copied). */
    public static final Codec<class_2487> field_25128 = new Codec<>() {
        @Override
        public Object encode(class_2487 value) {
            return value.copy();
        }

        @Override
        public class_2487 decode(Object data) {
            if (data instanceof class_2487 compound) {
                return compound.copy();
            }
            throw new IllegalArgumentException("Not a compound: " + data);
        }
    };

    /**
     * Keys keep insertion order here, and getKeys, toString and the binary writer follow it;
     * Minecraft's compound keeps its entries in a hash map, so its key order is not insertion
     * order.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2487() {
    }

    public Set<String> getKeys() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /** put: returns the previous element. */
    public class_2520 method_10566(String key, class_2520 element) {
        if (element == null) {
            throw new NullPointerException("Invalid null NBT value with key " + key);
        }
        return entries.put(key, element);
    }

    /** get */
    public class_2520 method_10580(String key) {
        return entries.get(key);
    }

    /** contains(key) */
    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    /** contains(key, type): 99 matches any number type. */
    public boolean method_10573(String key, int type) {
        class_2520 element = entries.get(key);
        if (element == null) {
            return false;
        }
        byte actual = element.getType();
        if (actual == type) {
            return true;
        }
        return type == NUMBER_TYPE && element instanceof Num;
    }

    /** remove */
    public void method_10551(String key) {
        entries.remove(key);
    }

    /** putString */
    public void method_10582(String key, String value) {
        method_10566(key, class_2519.method_23256(value));
    }

    /** getString: "" when absent or not a string. */
    public String method_10558(String key) {
        return entries.get(key) instanceof class_2519 s ? s.method_10714() : "";
    }

    /** putLong */
    public void method_10544(String key, long value) {
        method_10566(key, new Num(LONG_TYPE, value));
    }

    /** getLong: 0 when absent or not a number. */
    public long method_10537(String key) {
        return entries.get(key) instanceof Num n ? n.value.longValue() : 0L;
    }

    /** putBoolean (a byte 1 or 0) */
    public void method_10556(String key, boolean value) {
        method_10566(key, new Num(BYTE_TYPE, (byte) (value ? 1 : 0)));
    }

    /** getBoolean: a non-zero number. */
    public boolean method_10577(String key) {
        return entries.get(key) instanceof Num n && n.value.byteValue() != 0;
    }

    public void putInt(String key, int value) {
        method_10566(key, new Num(INT_TYPE, value));
    }

    public int getInt(String key) {
        return entries.get(key) instanceof Num n ? n.value.intValue() : 0;
    }

    public void putDouble(String key, double value) {
        method_10566(key, new Num(DOUBLE_TYPE, value));
    }

    public double getDouble(String key) {
        return entries.get(key) instanceof Num n ? n.value.doubleValue() : 0.0;
    }

    /** getCompound: a new empty compound (not stored) when absent or not a compound. */
    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /** getList(key, elementType): the stored list when it holds that type (or is empty), else a new empty list. */
    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.getHeldType() == type)) {
            return list;
        }
        return new class_2499();
    }

    @Override
    public byte getType() {
        return COMPOUND_TYPE;
    }

    @Override
    public String method_10714() {
        return toString();
    }

    @Override
    public class_2487 copy() {
        class_2487 copy = new class_2487();
        entries.forEach((key, value) -> copy.entries.put(key, value.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 c && c.entries.equals(entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, class_2520> entry : entries.entrySet()) {
            if (!first) {
                out.append(',');
            }
            first = false;
            // Keys are written bare, never quoted or escaped, whereas Minecraft's SNBT quotes any
            // key holding characters other than letters, digits, underscore, dash, dot and plus.
            out.append(entry.getKey()).append(':').append(entry.getValue());
        }
        return out.append('}').toString();
    }

    /** A numeric NBT element (byte, int, long, float or double). */
    public static final class Num implements class_2520 {
        private final byte type;
        private final Number value;

        public Num(byte type, Number value) {
            this.type = type;
            this.value = value;
        }

        public Number value() {
            return value;
        }

        @Override
        public byte getType() {
            return type;
        }

        @Override
        public String method_10714() {
            return toString();
        }

        @Override
        public class_2520 copy() {
            return this;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Num n && n.type == type && n.value.equals(value);
        }

        @Override
        public int hashCode() {
            return 31 * type + value.hashCode();
        }

        @Override
        public String toString() {
            return switch (type) {
                case BYTE_TYPE -> value + "b";
                case LONG_TYPE -> value + "L";
                case FLOAT_TYPE -> value + "f";
                case DOUBLE_TYPE -> value + "d";
                // A short (type 2) falls here and prints with no suffix, where Minecraft's SNBT
                // gives it an s suffix, as in 5s; ints print bare in both.
                default -> value.toString();
            };
        }
    }
}
