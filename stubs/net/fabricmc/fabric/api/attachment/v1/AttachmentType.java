// Stand-in for Fabric API's AttachmentType: the id, optional persistent codec and initializer of one kind of attached data.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

public final class AttachmentType<A> {
    private final class_2960 identifier;
    private final @Nullable Codec<A> persistenceCodec;
    private final @Nullable Supplier<A> initializer;

    AttachmentType(class_2960 identifier, @Nullable Codec<A> persistenceCodec, @Nullable Supplier<A> initializer) {
        this.identifier = identifier;
        this.persistenceCodec = persistenceCodec;
        this.initializer = initializer;
    }

    public class_2960 identifier() {
        return identifier;
    }

    /** The codec the value is saved with, or null when the attachment is not saved. */
    public @Nullable Codec<A> persistenceCodec() {
        return persistenceCodec;
    }

    public boolean isPersistent() {
        return persistenceCodec != null;
    }

    public @Nullable Supplier<A> initializer() {
        return initializer;
    }

    @Override
    public String toString() {
        return "AttachmentType[" + identifier + "]";
    }
}
