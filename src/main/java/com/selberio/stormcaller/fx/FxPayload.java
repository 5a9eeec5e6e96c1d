package com.selberio.stormcaller.fx;

import com.selberio.stormcaller.Stormcaller;

import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * One self-contained VFX event. The client reconstructs the detail from the
 * payload and its seed, so the wire cost stays tiny.
 */
public record FxPayload(Kind kind, class_243 a, class_243 b, int style, float size, int count, int seed) implements class_8710 {

    /**
     * The ordinal is written as one byte, so the order of these constants is part of the wire
     * format.
     */
    public enum Kind {
        /** Jagged bolt a->b. */
        ARC,
        /** Bright flash at a. */
        FLASH,
        /** Impact burst at a with `count` arcs. */
        IMPACT,
        /** Sky strike column at a, height `size`. */
        STRIKE,
        /** Ring at a, radius `size`. */
        RING
    }

    public static final class_8710.class_9154<FxPayload> TYPE =
            new class_8710.class_9154<>(Stormcaller.id("fx"));

    public static final class_9139<class_2540, FxPayload> STREAM_CODEC =
            class_9139.method_56437(FxPayload::write, FxPayload::read);

    private static void write(class_2540 buf, FxPayload p) {
        buf.method_52997(p.kind.ordinal());
        writeVec(buf, p.a);
        // Only ARC carries b and style. read() must test the same condition, and every other kind
        // arrives with b equal to a and style 0.
        if (p.kind == Kind.ARC) {
            writeVec(buf, p.b);
            buf.method_52997(p.style);
        }
        buf.method_52941(p.size);
        // Written as one byte and read back signed, so only 0..127 round-trips. impact() clamps to
        // 0..8.
        buf.method_52997(p.count);
        buf.method_53002(p.seed);
    }

    private static FxPayload read(class_2540 buf) {
        Kind[] kinds = Kind.values();
        int k = buf.readByte();
        // An unknown kind decodes as FLASH rather than failing the packet.
        Kind kind = k >= 0 && k < kinds.length ? kinds[k] : Kind.FLASH;
        class_243 a = readVec(buf);
        class_243 b = a;
        int style = 0;
        if (kind == Kind.ARC) {
            b = readVec(buf);
            style = buf.readByte();
        }
        float size = buf.readFloat();
        int count = buf.readByte();
        int seed = buf.readInt();
        return new FxPayload(kind, a, b, style, size, count, seed);
    }

    private static void writeVec(class_2540 buf, class_243 v) {
        buf.method_52940(v.field_1352);
        buf.method_52940(v.field_1351);
        buf.method_52940(v.field_1350);
    }

    private static class_243 readVec(class_2540 buf) {
        return new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
