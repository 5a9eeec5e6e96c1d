// Stand-in for Minecraft's PacketCodec (intermediary class_9139): an encoder and decoder pair for one value type.
package net.minecraft;

import java.util.function.Function;

/**
 * Offers only ofStatic and xmap of the game's many codec combinators.
 */
public interface class_9139<B, V> extends class_9141<B, V>, class_9142<B, V> {

    /** ofStatic(encoder, decoder) */
    static <B, V> class_9139<B, V> method_56437(class_9142<B, V> encoder, class_9141<B, V> decoder) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return decoder.decode(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.encode(buf, value);
            }
        };
    }

    /** xmap(to, from): the same wire form, read and written as another type. */
    default <O> class_9139<B, O> method_56432(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        class_9139<B, V> self = this;
        return new class_9139<>() {
            @Override
            public O decode(B buf) {
                return to.apply(self.decode(buf));
            }

            @Override
            public void encode(B buf, O value) {
                self.encode(buf, from.apply(value));
            }
        };
    }
}
