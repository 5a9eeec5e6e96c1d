/*
 * Carries one ball-lightning event as a custom payload with a hand-written codec. write and read
 * must keep exactly the same field order: the kind ordinal, ball id, target id plus one, the three
 * position components, then the seed.
 */
package com.selberio.stormcaller.fx;

import com.selberio.stormcaller.Stormcaller;

import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Ball-lightning lifecycle events, broadcast to nearby players. */
public record BallFxPayload(Kind kind, int ballId, int targetId, class_243 pos, int seed) implements class_8710 {

    public enum Kind { ZAP, DISCHARGE, POP, SPAWN }

    public static final class_8710.class_9154<BallFxPayload> TYPE =
            new class_8710.class_9154<>(Stormcaller.id("ball_fx"));

    public static final class_9139<class_2540, BallFxPayload> STREAM_CODEC =
            class_9139.method_56437(BallFxPayload::write, BallFxPayload::read);

    private static void write(class_2540 buf, BallFxPayload p) {
        buf.method_52997(p.kind.ordinal());
        buf.method_10804(p.ballId);
        // The target id is shifted up by one on the wire and shifted back in read, so a targetId
        // of -1 is written as 0 and decodes to -1 again.
        buf.method_10804(p.targetId + 1);
        buf.method_52940(p.pos.field_1352);
        buf.method_52940(p.pos.field_1351);
        buf.method_52940(p.pos.field_1350);
        buf.method_53002(p.seed);
    }

    private static BallFxPayload read(class_2540 buf) {
        Kind[] kinds = Kind.values();
        int k = buf.readByte();
        // An out-of-range kind byte decodes as POP instead of failing; inserting or reordering
        // Kind constants changes which kind each byte maps to, so both sides need the same enum.
        Kind kind = k >= 0 && k < kinds.length ? kinds[k] : Kind.POP;
        return new BallFxPayload(kind, buf.method_10816(), buf.method_10816() - 1,
                new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                buf.readInt());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
