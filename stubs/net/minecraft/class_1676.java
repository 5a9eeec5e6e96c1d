// Stand-in for Minecraft's ProjectileEntity (intermediary class_1676): an entity with an owner that hits blocks and entities.
package net.minecraft;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public abstract class class_1676 extends class_1297 {
    @Nullable private UUID ownerUuid;
    @Nullable private class_1297 owner;

    protected class_1676(class_1299<? extends class_1676> type, class_1937 world) {
        super(type, world);
    }

    public void setOwner(@Nullable class_1297 owner) {
        this.owner = owner;
        this.ownerUuid = owner == null ? null : owner.method_5667();
    }

    /** getOwner: the owner while it is in the same world (found again by uuid after a load). */
    @Nullable
    public class_1297 method_24921() {
        if (owner != null && !owner.method_31481()) {
            return owner;
        }
        if (ownerUuid != null) {
            for (class_1297 entity : method_37908().getEntities()) {
                if (ownerUuid.equals(entity.method_5667())) {
                    owner = entity;
                    return entity;
                }
            }
        }
        return null;
    }

    /** Whether the projectile may hit the entity: a hittable, living-in-world entity that is not the owner. */
    protected boolean canHit(class_1297 entity) {
        // This stub never lets a projectile hit its owner; in the game a projectile may hit its
        // owner once it has left the owner's box.
        return entity.method_5863() && !entity.method_7325() && entity != method_24921();
    }

    /** onCollision: dispatches to the entity or block hook. */
    protected void onCollision(class_239 hit) {
        if (hit instanceof class_3966 entityHit) {
            method_7454(entityHit);
        } else if (hit instanceof class_3965 blockHit && hit.method_17783() != class_239.class_240.field_1333) {
            onBlockHit(blockHit);
        }
    }

    /** onEntityHit */
    protected void method_7454(class_3966 hit) {
    }

    protected void onBlockHit(class_3965 hit) {
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        if (ownerUuid != null) {
            // Saved as a string here; the game saves the owner as a UUID.
            nbt.method_10582("Owner", ownerUuid.toString());
        }
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        if (nbt.method_10545("Owner")) {
            ownerUuid = UUID.fromString(nbt.method_10558("Owner"));
            owner = null;
        }
    }
}
