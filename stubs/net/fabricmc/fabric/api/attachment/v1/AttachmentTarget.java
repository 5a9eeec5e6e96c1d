// Stand-in for Fabric API's AttachmentTarget: get, set, remove and create-on-demand of attached data, stored per target.
package net.fabricmc.fabric.api.attachment.v1;

import net.fabricmc.fabric.impl.attachment.AttachmentStore;

import org.jetbrains.annotations.Nullable;

/**
 * Fabric's interface also has hasAttached; it is absent here.
 */
public interface AttachmentTarget {

    default <A> @Nullable A getAttached(AttachmentType<A> type) {
        return AttachmentStore.get(this, type);
    }

    /** Sets the value (null removes it) and returns the previous one. */
    default <A> @Nullable A setAttached(AttachmentType<A> type, @Nullable A value) {
        return AttachmentStore.set(this, type, value);
    }

    default <A> A getAttachedOrCreate(AttachmentType<A> type) {
        A value = getAttached(type);
        if (value == null) {
            if (type.initializer() == null) {
                throw new IllegalArgumentException(type + " has no initializer");
            }
            value = type.initializer().get();
            setAttached(type, value);
        }
        return value;
    }

    default <A> @Nullable A removeAttached(AttachmentType<A> type) {
        return setAttached(type, null);
    }
}
