/*
 * Keeps a data tag on each entity as a persistent Fabric attachment, created empty on first
 * access. persistentData hands back the attached tag itself, so callers change it in place. When a
 * player respawns, only the PlayerPersisted entry of the old player's tag moves to the new player,
 * and everything else is dropped.
 */
package com.selberio.stormcaller.platform;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.platform.services.IEntityDataHelper;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1297;
import net.minecraft.class_2487;

public class FabricEntityDataHelper implements IEntityDataHelper {

    private static final String PLAYER_PERSISTED = "PlayerPersisted";

    /**
     * The tag is saved with the entity through the field_25128 codec, and the initializer supplies
     * an empty tag when none is attached yet.
     */
    private static final AttachmentType<class_2487> PERSISTENT_DATA = AttachmentRegistry.create(
            Stormcaller.id("persistent_data"),
            builder -> builder.persistent(class_2487.field_25128).initializer(class_2487::new));

    static {
        // Runs in a phase after the default one; only the PlayerPersisted part carries over a respawn.
        ServerPlayerEvents.AFTER_RESPAWN.addPhaseOrdering(Event.DEFAULT_PHASE, FabricEventsHelper.LATE);
        ServerPlayerEvents.AFTER_RESPAWN.register(FabricEventsHelper.LATE,
                (oldPlayer, newPlayer, alive) -> restoreFrom(oldPlayer, newPlayer));
    }

    @Override
    public class_2487 persistentData(class_1297 entity) {
        return ((AttachmentTarget) entity).getAttachedOrCreate(PERSISTENT_DATA);
    }

    private static void restoreFrom(class_1297 oldPlayer, class_1297 newPlayer) {
        // getAttached, unlike getAttachedOrCreate, adds nothing to the old player and gives null
        // when it never had data.
        class_2487 old = ((AttachmentTarget) oldPlayer).getAttached(PERSISTENT_DATA);
        // If there is no old data, or the old data has no PlayerPersisted entry, the new player's
        // attachment is removed, so its next persistentData call starts from an empty tag.
        if (old != null && old.method_10545(PLAYER_PERSISTED)) {
            class_2487 kept = new class_2487();
            // A new tag holding only this one entry replaces whatever the new player had attached.
            kept.method_10566(PLAYER_PERSISTED, old.method_10580(PLAYER_PERSISTED));
            ((AttachmentTarget) newPlayer).setAttached(PERSISTENT_DATA, kept);
        } else {
            ((AttachmentTarget) newPlayer).removeAttached(PERSISTENT_DATA);
        }
    }
}
