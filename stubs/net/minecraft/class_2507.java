// Stand-in for Minecraft's NbtIo (intermediary class_2507): writes a compound in the binary NBT format and reads it back.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class class_2507 {
    private class_2507() {
    }

    /** write(compound, output): the compound as the root tag, with an empty name. */
    public static void method_10628(class_2487 compound, DataOutput output) throws IOException {
        output.writeByte(class_2520.COMPOUND_TYPE);
        output.writeUTF("");
        write(compound, output);
    }

    /** read(input): the root compound that {@link #method_10628} wrote. */
    public static class_2487 method_10627(DataInput input) throws IOException {
        if (input.readByte() != class_2520.COMPOUND_TYPE) {
            throw new IOException("Root tag must be a named compound tag");
        }
        input.readUTF();
        return (class_2487) read(class_2520.COMPOUND_TYPE, input);
    }

    private static void write(class_2520 element, DataOutput output) throws IOException {
        switch (element) {
            case class_2487 compound -> {
                for (String key : compound.getKeys()) {
                    class_2520 value = compound.method_10580(key);
                    output.writeByte(value.getType());
                    output.writeUTF(key);
                    write(value, output);
                }
                output.writeByte(0);
            }
            case class_2499 list -> {
                output.writeByte(list.getHeldType());
                output.writeInt(list.size());
                for (class_2520 value : list) {
                    write(value, output);
                }
            }
            case class_2519 string -> output.writeUTF(string.method_10714());
            case class_2487.Num number -> {
                switch (number.getType()) {
                    case class_2520.BYTE_TYPE -> output.writeByte(number.value().byteValue());
                    case class_2520.SHORT_TYPE -> output.writeShort(number.value().shortValue());
                    case class_2520.INT_TYPE -> output.writeInt(number.value().intValue());
                    case class_2520.LONG_TYPE -> output.writeLong(number.value().longValue());
                    case class_2520.FLOAT_TYPE -> output.writeFloat(number.value().floatValue());
                    default -> output.writeDouble(number.value().doubleValue());
                }
            }
            default -> throw new IOException("Unknown NBT element " + element);
        }
    }

    private static class_2520 read(byte type, DataInput input) throws IOException {
        return switch (type) {
            case class_2520.COMPOUND_TYPE -> {
                class_2487 compound = new class_2487();
                // Nesting is read to any depth with no size tracking, unlike Minecraft, which
                // throws once compounds or lists nest deeper than 512.
                for (byte valueType = input.readByte(); valueType != 0; valueType = input.readByte()) {
                    String key = input.readUTF();
                    compound.method_10566(key, read(valueType, input));
                }
                yield compound;
            }
            case class_2520.LIST_TYPE -> {
                byte heldType = input.readByte();
                class_2499 list = new class_2499();
                for (int size = input.readInt(), i = 0; i < size; i++) {
                    list.add(read(heldType, input));
                }
                yield list;
            }
            case class_2520.STRING_TYPE -> class_2519.method_23256(input.readUTF());
            case class_2520.BYTE_TYPE -> new class_2487.Num(type, input.readByte());
            case class_2520.SHORT_TYPE -> new class_2487.Num(type, input.readShort());
            case class_2520.INT_TYPE -> new class_2487.Num(type, input.readInt());
            case class_2520.LONG_TYPE -> new class_2487.Num(type, input.readLong());
            case class_2520.FLOAT_TYPE -> new class_2487.Num(type, input.readFloat());
            case class_2520.DOUBLE_TYPE -> new class_2487.Num(type, input.readDouble());
            // Byte, int and long arrays (types 7, 11 and 12) end here with an IOException, whereas
            // Minecraft reads them as array tags.
            default -> throw new IOException("Unknown NBT type " + type);
        };
    }
}
