// Stand-in for Mojang's DataFixerUpper Codec: turns a value into a plain data tree (an NBT element here) and back.
package com.mojang.serialization;

/**
 * DFU encodes via DynamicOps, returning DataResult.
 */
public interface Codec<A> {

    /** Writes the value as a data tree; for NBT codecs the result is a copy of the element. */
    Object encode(A value);

    /** Reads a value back from a data tree made by encode. */
    A decode(Object data);
}
