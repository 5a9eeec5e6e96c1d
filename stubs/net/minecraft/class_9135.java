// Stand-in for Minecraft's PacketCodecs (intermediary class_9135): the codecs of plain values.
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public final class class_9135 {
    private class_9135() {
    }

    private static final int MAX_STRING_LENGTH = 32767;

    /** STRING: a VarInt byte length, then UTF-8 bytes. */
    public static final class_9139<ByteBuf, String> field_48554 = class_9139.method_56437(
            (buf, value) -> {
                if (value.length() > MAX_STRING_LENGTH) {
                    throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + MAX_STRING_LENGTH + ")");
                }
                byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                class_2540.writeVarInt(buf, bytes.length);
                buf.writeBytes(bytes);
            },
            buf -> {
                int length = class_2540.readVarInt(buf);
                // Checks only against the readable bytes and throws IllegalStateException; the
                // game also caps the length by the maximum and throws DecoderException.
                if (length < 0 || length > buf.readableBytes()) {
                    throw new IllegalStateException("Bad string length " + length);
                }
                byte[] bytes = new byte[length];
                buf.readBytes(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            });
}
