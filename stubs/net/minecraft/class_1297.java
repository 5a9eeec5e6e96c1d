// Stand-in for Minecraft's Entity (intermediary class_1297): id, uuid, position, rotation, box, age, tracked data, tick, move and removal.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.impl.attachment.AttachmentStore;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public abstract class class_1297 implements class_9221, AttachmentTarget {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final class_1299<?> type;
    private class_1937 world;
    private int id = NEXT_ID.incrementAndGet();
    protected UUID uuid;
    protected final class_5819 random = class_5819.method_43047();

    private double x;
    private double y;
    private double z;
    /** prevX */
    public double field_6014;
    /** prevY */
    public double field_6036;
    /** prevZ */
    public double field_5969;
    private float yaw;
    private float pitch;
    public float prevYaw;
    public float prevPitch;
    private class_243 velocity = new class_243(0, 0, 0);
    private float width;
    private float height;
    private class_238 boundingBox;

    /** age */
    public int field_6012;
    /** noClip */
    public boolean field_5960;
    /** dataTracker */
    protected final class_2945 field_6011;

    private boolean noGravity;
    private boolean invisible;
    private boolean invulnerable;
    @Nullable private class_5529 removalReason;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.uuid = UUID.randomUUID();
        this.width = type.getWidth();
        this.height = type.getHeight();
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        this.method_5693(builder);
        this.field_6011 = builder.build();
        this.boundingBox = boxAt(0, 0, 0);
    }

    // ───────────────────────────────────────────── identity ──

    /** getId */
    public int method_5628() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** getUuid */
    public UUID method_5667() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    /** getType */
    public class_1299<?> method_5864() {
        return type;
    }

    /** getWorld */
    public class_1937 method_37908() {
        return world;
    }

    /** Moves the entity object into another world (the world lists are the caller's business). */
    public void setWorld(class_1937 world) {
        this.world = world;
    }

    /** getServer: the world's server, null on a client. */
    @Nullable
    public MinecraftServer method_5682() {
        return world == null ? null : world.method_8503();
    }

    /** hasPermissionLevel */
    public boolean method_5687(int level) {
        return getPermissionLevel() >= level;
    }

    protected int getPermissionLevel() {
        return 0;
    }

    /** getRandom */
    public class_5819 method_59922() {
        return random;
    }

    /** getSoundCategory */
    public class_3419 method_5634() {
        return class_3419.field_15254;
    }

    // ───────────────────────────────────────────── tracked data ──

    /** initDataTracker */
    protected abstract void method_5693(class_2945.class_9222 builder);

    // ───────────────────────────────────────────── position, rotation, box ──

    /** getPos */
    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    /** getX */
    public double method_23317() {
        return x;
    }

    /** getY */
    public double method_23318() {
        return y;
    }

    /** getZ */
    public double method_23321() {
        return z;
    }

    /** getBlockPos */
    public class_2338 method_24515() {
        return class_2338.method_49638(method_19538());
    }

    /** setPosition: moves the entity and its box. */
    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.boundingBox = boxAt(x, y, z);
    }

    /** Sets position and rotation and makes them the previous ones too (a teleport or spawn). */
    public void refreshPositionAndAngles(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        this.field_6014 = x;
        this.field_6036 = y;
        this.field_5969 = z;
        setYaw(yaw);
        setPitch(pitch);
        this.prevYaw = yaw;
        this.prevPitch = pitch;
    }

    /** getYaw */
    public float method_36454() {
        return yaw;
    }

    /** getPitch */
    public float method_36455() {
        return pitch;
    }

    /** getPitch(tickDelta): interpolated from the previous tick. */
    public float method_5695(float tickDelta) {
        return tickDelta == 1.0F ? pitch : prevPitch + (pitch - prevPitch) * tickDelta;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public void setPitch(float pitch) {
        // No check for non-finite angles; Minecraft's setYaw and setPitch reject NaN and infinite
        // values instead of storing them.
        this.pitch = Math.max(-90.0F, Math.min(90.0F, pitch));
    }

    /** getRotationVector: the unit look vector from pitch and yaw. */
    public class_243 method_5720() {
        float p = pitch * ((float) Math.PI / 180F);
        float yw = -yaw * ((float) Math.PI / 180F);
        double cosYaw = Math.cos(yw);
        double sinYaw = Math.sin(yw);
        double cosPitch = Math.cos(p);
        double sinPitch = Math.sin(p);
        return new class_243(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    /** getWidth */
    public float method_17681() {
        return width;
    }

    /** getHeight */
    public float method_17682() {
        return height;
    }

    public float getStandingEyeHeight() {
        return height * 0.85F;
    }

    /** getEyePos */
    public class_243 method_33571() {
        return new class_243(x, y + getStandingEyeHeight(), z);
    }

    /** The size the entity has now; by default the type's dimensions. */
    protected float[] getDimensions() {
        return new float[] {type.getWidth(), type.getHeight()};
    }

    /** calculateDimensions: measures the entity again and rebuilds its box. */
    public void method_18382() {
        float[] dims = getDimensions();
        this.width = dims[0];
        this.height = dims[1];
        this.boundingBox = boxAt(x, y, z);
    }

    private class_238 boxAt(double x, double y, double z) {
        double half = width / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + height, z + half);
    }

    /** getBoundingBox */
    public class_238 method_5829() {
        return boundingBox;
    }

    /** getVisibilityBoundingBox */
    public class_238 method_5830() {
        return method_5829();
    }

    /** squaredDistanceTo(Vec3d) */
    public double method_5707(class_243 pos) {
        double dx = x - pos.field_1352;
        double dy = y - pos.field_1351;
        double dz = z - pos.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    /** squaredDistanceTo(Entity) */
    public double method_5858(class_1297 other) {
        return method_5707(other.method_19538());
    }

    // ───────────────────────────────────────────── motion ──

    public class_243 getVelocity() {
        return velocity;
    }

    public void setVelocity(class_243 velocity) {
        this.velocity = velocity;
    }

    /** setNoGravity */
    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /**
     * Moves by the given offset. Unless noClip is set, each axis (y, then x, then z) stops short
     * of the solid blocks of the world; a blocked axis zeroes that part of the velocity.
     */
    public void move(class_243 movement) {
        // Minecraft's move also takes a movement type and handles step-up, entity collisions, fall
        // distance and step sounds; this stub only stops at solid blocks.
        if (field_5960) {
            method_5814(x + movement.field_1352, y + movement.field_1351, z + movement.field_1350);
            return;
        }
        double dy = clipAxis(1, movement.field_1351);
        method_5814(x, y + dy, z);
        double dx = clipAxis(0, movement.field_1352);
        method_5814(x + dx, y, z);
        double dz = clipAxis(2, movement.field_1350);
        method_5814(x, y, z + dz);
        velocity = new class_243(dx != movement.field_1352 ? 0 : velocity.field_1352,
                dy != movement.field_1351 ? 0 : velocity.field_1351,
                dz != movement.field_1350 ? 0 : velocity.field_1350);
    }

    /** The part of an axis move the solid blocks allow, in steps of at most 0.05 blocks. */
    private double clipAxis(int axis, double amount) {
        if (amount == 0 || world == null) {
            return amount;
        }
        int steps = (int) Math.ceil(Math.abs(amount) / 0.05);
        double step = amount / steps;
        double done = 0;
        for (int i = 0; i < steps; i++) {
            class_238 b = boundingBox;
            double ox = axis == 0 ? done + step : 0;
            double oy = axis == 1 ? done + step : 0;
            double oz = axis == 2 ? done + step : 0;
            class_238 moved = new class_238(b.field_1323 + ox, b.field_1322 + oy, b.field_1321 + oz,
                    b.field_1320 + ox, b.field_1325 + oy, b.field_1324 + oz);
            if (world.isSpaceOccupied(moved)) {
                return done;
            }
            done += step;
        }
        return amount;
    }

    // ───────────────────────────────────────────── ticking ──

    /** tick: the per-tick work of the entity (the world keeps age and previous position before it). */
    public void method_5773() {
        baseTick();
    }

    /** Shared per-tick work; kills an entity that fell out of the world. */
    public void baseTick() {
        // A fixed limit of -128 here; Minecraft compares against the world's bottom y minus 64, so
        // its limit depends on the dimension. Minecraft's baseTick also handles fire, water and
        // portals, which this stub skips.
        if (y < -128) {
            method_31472();
        }
    }

    /** Done by the world before each tick: previous position and rotation, age. */
    public void beforeTick() {
        this.field_6014 = x;
        this.field_6036 = y;
        this.field_5969 = z;
        this.prevYaw = yaw;
        this.prevPitch = pitch;
        this.field_6012++;
    }

    // ───────────────────────────────────────────── state and rules ──

    /** isRemoved */
    public boolean method_31481() {
        return removalReason != null;
    }

    /** remove: marks the entity removed with the reason; the world drops it. */
    public void method_5650(class_5529 reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        if (world != null) {
            world.onEntityRemoved(this);
        }
    }

    /** discard */
    public void method_31472() {
        method_5650(class_5529.DISCARDED);
    }

    /** isAlive */
    public boolean method_5805() {
        return !method_31481();
    }

    /** isSpectator */
    public boolean method_7325() {
        return false;
    }

    /** isInvisible */
    public boolean method_5767() {
        return invisible;
    }

    /** isInvulnerable */
    public boolean method_5655() {
        return invulnerable;
    }

    /** isAttackable */
    public boolean method_5732() {
        return true;
    }

    /** shouldSave */
    public boolean method_31746() {
        return removalReason == null || removalReason.shouldSave();
    }

    /** canUsePortals */
    public boolean method_5822(boolean allowPassengers) {
        return true;
    }

    /** canHit */
    public boolean method_5863() {
        return false;
    }

    /** isPushable */
    public boolean method_5810() {
        return false;
    }

    /** isFireImmune */
    public boolean method_5753() {
        return type.isFireImmune();
    }

    /** shouldRender(squared distance): within 64 times the box size. */
    public boolean method_5640(double distance) {
        class_238 b = method_5829();
        double size = ((b.field_1320 - b.field_1323) + (b.field_1325 - b.field_1322) + (b.field_1324 - b.field_1321)) / 3.0;
        if (Double.isNaN(size)) {
            size = 1.0;
        }
        // No render distance multiplier; Minecraft also scales the size by a static multiplier,
        // which is 1.0 unless changed.
        size *= 64.0;
        return distance < size * size;
    }

    /** damage: a plain entity takes no damage. */
    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    /** playStepSound: a plain entity makes no step sound. */
    protected void method_5712(class_2338 pos, class_2680 state) {
    }

    // ───────────────────────────────────────────── saving ──

    /** writeCustomDataToNbt */
    protected abstract void method_5652(class_2487 nbt);

    /** readCustomDataFromNbt */
    protected abstract void method_5749(class_2487 nbt);

    /** Saves the entity: type, uuid, position, rotation, then the entity's own data (the age is not saved). */
    public class_2487 writeNbt(class_2487 nbt) {
        class_2960 typeId = class_7923.field_41177.method_10221(type);
        if (typeId != null) {
            nbt.method_10582("id", typeId.toString());
        }
        nbt.method_10582("UUID", uuid.toString());
        // Position and rotation are saved as comma-joined strings and the UUID as text; Minecraft
        // stores lists of doubles and floats and an int array, and also saves motion, fire, air
        // and more.
        nbt.method_10582("Pos", x + "," + y + "," + z);
        nbt.method_10582("Rotation", yaw + "," + pitch);
        nbt.method_10556("NoGravity", noGravity);
        nbt.method_10556("Invulnerable", invulnerable);
        AttachmentStore.writeNbt(this, nbt);
        method_5652(nbt);
        return nbt;
    }

    /** Loads what {@link #writeNbt} saved. */
    public void readNbt(class_2487 nbt) {
        if (nbt.method_10545("UUID")) {
            uuid = UUID.fromString(nbt.method_10558("UUID"));
        }
        if (nbt.method_10545("Pos")) {
            String[] p = nbt.method_10558("Pos").split(",");
            refreshPositionAndAngles(Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]), yaw, pitch);
        }
        if (nbt.method_10545("Rotation")) {
            String[] r = nbt.method_10558("Rotation").split(",");
            refreshPositionAndAngles(x, y, z, Float.parseFloat(r[0]), Float.parseFloat(r[1]));
        }
        noGravity = nbt.method_10577("NoGravity");
        invulnerable = nbt.method_10577("Invulnerable");
        AttachmentStore.readNbt(this, nbt);
        method_5749(nbt);
    }

    @Override
    public String toString() {
        class_2960 typeId = class_7923.field_41177.method_10221(type);
        return getClass().getSimpleName() + "['" + (typeId == null ? "?" : typeId) + "'/" + id
                + String.format(", x=%.2f, y=%.2f, z=%.2f]", x, y, z);
    }

    /** Stand-in for Entity.RemovalReason: why an entity left its world. */
    public enum class_5529 {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        class_5529(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
