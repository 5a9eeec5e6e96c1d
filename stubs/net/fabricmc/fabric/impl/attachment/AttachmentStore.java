// Stand-in for Fabric API's attachment storage: the attached values of each target object, for get/set, saving and respawn copies.
package net.fabricmc.fabric.impl.attachment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import com.mojang.serialization.Codec;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.class_2487;
import net.minecraft.class_2520;
import net.minecraft.class_2960;

public final class AttachmentStore {
    /** The key under which an entity's saved data holds its persistent attachments, by type id. */
    public static final String NBT_KEY = "fabric:attachments";

    /** Weak keys: a target that is gone takes its attachments with it. */
    private static final Map<AttachmentTarget, Map<AttachmentType<?>, Object>> DATA =
            Collections.synchronizedMap(new WeakHashMap<>());

    private AttachmentStore() {
    }

    @SuppressWarnings("unchecked")
    public static <A> A get(AttachmentTarget target, AttachmentType<A> type) {
        Map<AttachmentType<?>, Object> values = DATA.get(target);
        return values == null ? null : (A) values.get(type);
    }

    @SuppressWarnings("unchecked")
    public static <A> A set(AttachmentTarget target, AttachmentType<A> type, A value) {
        synchronized (DATA) {
            if (value == null) {
                Map<AttachmentType<?>, Object> values = DATA.get(target);
                return values == null ? null : (A) values.remove(type);
            }
            return (A) DATA.computeIfAbsent(target, t -> new LinkedHashMap<>()).put(type, value);
        }
    }

    /** Host: the values of the persistent types on this target, for saving it (each type names its codec). */
    public static Map<AttachmentType<?>, Object> persistentValues(AttachmentTarget target) {
        Map<AttachmentType<?>, Object> result = new LinkedHashMap<>();
        synchronized (DATA) {
            DATA.getOrDefault(target, Map.of()).forEach((type, value) -> {
                if (type.isPersistent()) {
                    result.put(type, value);
                }
            });
        }
        return result;
    }

    /** Host: writes the persistent attachments of the target into its saved data, each with its type's codec. */
    @SuppressWarnings("unchecked")
    public static void writeNbt(AttachmentTarget target, class_2487 nbt) {
        class_2487 saved = new class_2487();
        persistentValues(target).forEach((type, value) ->
                saved.method_10566(type.identifier().toString(),
                        (class_2520) ((Codec<Object>) type.persistenceCodec()).encode(value)));
        if (!saved.isEmpty()) {
            nbt.method_10566(NBT_KEY, saved);
        }
    }

    /** Host: reads back what {@link #writeNbt} saved; ids of types not registered in this run are skipped. */
    @SuppressWarnings("unchecked")
    public static void readNbt(AttachmentTarget target, class_2487 nbt) {
        if (!nbt.method_10545(NBT_KEY)) {
            return;
        }
        class_2487 saved = nbt.method_10562(NBT_KEY);
        for (String key : saved.getKeys()) {
            AttachmentType<Object> type = (AttachmentType<Object>) AttachmentRegistry.get(class_2960.method_60654(key));
            if (type != null && type.isPersistent()) {
                set(target, type, type.persistenceCodec().decode(saved.method_10580(key)));
            }
        }
    }

    /**
     * Host: called when a player object is replaced on respawn, before AFTER_RESPAWN fires. Returning
     * alive (from the End) keeps every attachment; after a death none is kept (no type here asks to be
     * copied on death).
     */
    public static void copyOnRespawn(AttachmentTarget from, AttachmentTarget to, boolean alive) {
        if (!alive) {
            return;
        }
        synchronized (DATA) {
            Map<AttachmentType<?>, Object> values = DATA.get(from);
            if (values != null && !values.isEmpty()) {
                DATA.computeIfAbsent(to, t -> new LinkedHashMap<>()).putAll(values);
            }
        }
    }
}
