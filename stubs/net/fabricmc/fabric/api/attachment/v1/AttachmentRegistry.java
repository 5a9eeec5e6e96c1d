// Stand-in for Fabric API's AttachmentRegistry: creates attachment types from a builder, one per id.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_2960;

public final class AttachmentRegistry {
    private static final Map<class_2960, AttachmentType<?>> TYPES = new HashMap<>();

    private AttachmentRegistry() {
    }

    public static <A> AttachmentType<A> create(class_2960 id, Consumer<Builder<A>> consumer) {
        Builder<A> builder = new Builder<>();
        consumer.accept(builder);
        AttachmentType<A> type = new AttachmentType<>(id, builder.codec, builder.initializer);
        synchronized (TYPES) {
            if (TYPES.putIfAbsent(id, type) != null) {
                throw new IllegalArgumentException("Attachment type " + id + " is already registered");
            }
        }
        return type;
    }

    /** Host: the type registered under this id, or null. */
    public static AttachmentType<?> get(class_2960 id) {
        synchronized (TYPES) {
            return TYPES.get(id);
        }
    }

    /**
     * Fabric's builder also has copyOnDeath, which keeps the value across respawn; this one lacks
     * it.
     */
    public static final class Builder<A> {
        private Codec<A> codec;
        private Supplier<A> initializer;

        private Builder() {
        }

        /** The attachment is saved with the target, written with this codec. */
        public Builder<A> persistent(Codec<A> codec) {
            this.codec = codec;
            return this;
        }

        /** Makes the value on first {@code getAttachedOrCreate}. */
        public Builder<A> initializer(Supplier<A> initializer) {
            this.initializer = initializer;
            return this;
        }
    }
}
