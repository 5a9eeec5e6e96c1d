// Stand-in for Minecraft's World (intermediary class_1937): entities, solid blocks, time and random; answers box queries and raycasts, records sounds and particles.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public abstract class class_1937 implements class_4538 {
    /** The registry of dimensions. */
    public static final class_5321<class_2378<class_1937>> REGISTRY_KEY = class_5321.ofRegistry(class_2960.method_60656("dimension"));
    public static final class_5321<class_1937> OVERWORLD = class_5321.method_29179(REGISTRY_KEY, class_2960.method_60656("overworld"));
    public static final class_5321<class_1937> NETHER = class_5321.method_29179(REGISTRY_KEY, class_2960.method_60656("the_nether"));

    /** A sound some code played, as a speaker would have heard it. */
    public record PlayedSound(@Nullable class_1657 except, class_3414 sound, class_3419 category, double x, double y,
                              double z, float volume, float pitch, long time) {
    }

    /** Particles some code spawned: one entry per call, with its count, spread and speed. */
    public record SpawnedParticle(class_2394 particle, double x, double y, double z, int count, double dx, double dy,
                                  double dz, double speed, long time) {
    }

    private final class_5321<class_1937> registryKey;
    private final class_2874 dimension;
    private final boolean isClient;
    private final class_5819 random;
    private long time;
    private int lightningTicksLeft;
    private final Map<Integer, class_1297> entities = new LinkedHashMap<>();
    private final Set<class_2338> solidBlocks = new HashSet<>();
    /** Sounds played in this world, in order. */
    public final List<PlayedSound> sounds = new ArrayList<>();
    /** Particles spawned in this world, in order. */
    public final List<SpawnedParticle> particles = new ArrayList<>();

    protected class_1937(class_5321<class_1937> registryKey, class_2874 dimension, boolean isClient, long seed) {
        this.registryKey = registryKey;
        this.dimension = dimension;
        this.isClient = isClient;
        // Seeded from the given seed, so runs repeat; Minecraft's World makes its random with no
        // seed.
        this.random = class_5819.method_43049(seed);
    }

    // ───────────────────────────────────────────── the world itself ──

    /** isClient */
    @Override
    public boolean method_8608() {
        return isClient;
    }

    /** getDimension */
    @Override
    public class_2874 method_8597() {
        return dimension;
    }

    /** getRegistryKey */
    public class_5321<class_1937> method_27983() {
        return registryKey;
    }

    /** getTime */
    public long method_8510() {
        return time;
    }

    /** getRandom */
    public class_5819 method_8409() {
        return random;
    }

    /** getServer: none for a plain (client) world. */
    @Nullable
    public MinecraftServer method_8503() {
        // This is null even when isClient is false; in Minecraft a server world returns its
        // server.
        return null;
    }

    /** setLightningTicksLeft: how long the sky flashes. */
    public void method_8509(int ticks) {
        this.lightningTicksLeft = ticks;
    }

    public int getLightningTicksLeft() {
        return lightningTicksLeft;
    }

    /** One world tick: time advances, the sky flash counts down, every entity ticks. */
    public void tick() {
        time++;
        if (lightningTicksLeft > 0) {
            lightningTicksLeft--;
        }
        for (class_1297 entity : new ArrayList<>(entities.values())) {
            if (!entity.method_31481() && entity.method_37908() == this) {
                tickEntity(entity);
            }
        }
    }

    /** Ticks one entity: previous position and age first, then its own tick. */
    public void tickEntity(class_1297 entity) {
        entity.beforeTick();
        entity.method_5773();
    }

    // ───────────────────────────────────────────── entities ──

    /** spawnEntity: adds the entity to this world (false if it is removed or already here). */
    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481() || entities.containsKey(entity.method_5628())) {
            return false;
        }
        if (entity.method_37908() != this) {
            entity.setWorld(this);
        }
        entities.put(entity.method_5628(), entity);
        return true;
    }

    /** Called by an entity when it is removed: the world drops it. */
    public void onEntityRemoved(class_1297 entity) {
        entities.remove(entity.method_5628(), entity);
    }

    /** Takes an entity out of this world without removing it (it moves to another world). */
    public void detachEntity(class_1297 entity) {
        entities.remove(entity.method_5628(), entity);
    }

    /** getEntityById */
    @Nullable
    public class_1297 method_8469(int id) {
        return entities.get(id);
    }

    /** The entities in this world, in spawn order. */
    public Collection<class_1297> getEntities() {
        return Collections.unmodifiableCollection(new ArrayList<>(entities.values()));
    }

    /** getNonSpectatingEntities */
    public <T extends class_1297> List<T> method_18467(Class<T> entityClass, class_238 box) {
        return method_8390(entityClass, box, entity -> !entity.method_7325());
    }

    /** getEntitiesByClass: entities of the class whose box meets the given box and that pass the predicate. */
    public <T extends class_1297> List<T> method_8390(Class<T> entityClass, class_238 box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (!entity.method_31481() && entityClass.isInstance(entity) && entity.method_5829().intersects(box)) {
                T cast = entityClass.cast(entity);
                if (predicate.test(cast)) {
                    result.add(cast);
                }
            }
        }
        return result;
    }

    // ───────────────────────────────────────────── blocks ──

    /** Places (true) or clears (false) a solid full block. */
    public void setSolid(class_2338 pos, boolean solid) {
        if (solid) {
            solidBlocks.add(new class_2338(pos.getX(), pos.getY(), pos.getZ()));
        } else {
            solidBlocks.remove(pos);
        }
    }

    /** Fills the box of block positions between the two corners (inclusive) with solid blocks or air. */
    public void fillSolid(class_2338 from, class_2338 to, boolean solid) {
        for (int x = Math.min(from.getX(), to.getX()); x <= Math.max(from.getX(), to.getX()); x++) {
            for (int y = Math.min(from.getY(), to.getY()); y <= Math.max(from.getY(), to.getY()); y++) {
                for (int z = Math.min(from.getZ(), to.getZ()); z <= Math.max(from.getZ(), to.getZ()); z++) {
                    setSolid(new class_2338(x, y, z), solid);
                }
            }
        }
    }

    public boolean isSolid(class_2338 pos) {
        return solidBlocks.contains(pos);
    }

    private boolean isSolid(int x, int y, int z) {
        return !solidBlocks.isEmpty() && solidBlocks.contains(new class_2338(x, y, z));
    }

    /** getBlockState */
    @Override
    public class_2680 method_8320(class_2338 pos) {
        return isSolid(pos) ? class_2680.SOLID : class_2680.AIR;
    }

    /** Whether any solid block meets the box (touching faces do not count). */
    public boolean isSpaceOccupied(class_238 box) {
        if (solidBlocks.isEmpty()) {
            return false;
        }
        int minX = (int) Math.floor(box.field_1323 + 1.0E-7);
        int minY = (int) Math.floor(box.field_1322 + 1.0E-7);
        int minZ = (int) Math.floor(box.field_1321 + 1.0E-7);
        int maxX = (int) Math.floor(box.field_1320 - 1.0E-7);
        int maxY = (int) Math.floor(box.field_1325 - 1.0E-7);
        int maxZ = (int) Math.floor(box.field_1324 - 1.0E-7);
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    if (isSolid(x, y, z)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * raycast: walks the blocks the segment passes through, in order, and returns the first
     * solid one with the exact point where the ray enters it; a start inside a solid block hits
     * there at once. Without a hit the result is a miss at the end point.
     */
    @Override
    public class_3965 method_17742(class_3959 context) {
        class_243 start = context.getStart();
        class_243 end = context.getEnd();
        int x = (int) Math.floor(start.field_1352);
        int y = (int) Math.floor(start.field_1351);
        int z = (int) Math.floor(start.field_1350);
        if (isSolid(x, y, z) && !context.getBlockShape(class_2680.SOLID, this, new class_2338(x, y, z)).method_1110()) {
            return new class_3965(start, new class_2338(x, y, z), true);
        }
        double dx = end.field_1352 - start.field_1352;
        double dy = end.field_1351 - start.field_1351;
        double dz = end.field_1350 - start.field_1350;
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : (stepX > 0 ? x + 1 - start.field_1352 : start.field_1352 - x) * tDeltaX;
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : (stepY > 0 ? y + 1 - start.field_1351 : start.field_1351 - y) * tDeltaY;
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : (stepZ > 0 ? z + 1 - start.field_1350 : start.field_1350 - z) * tDeltaZ;
        while (!solidBlocks.isEmpty()) {
            double t;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX;
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY;
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                t = tMaxZ;
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
            if (t > 1.0) {
                break;
            }
            if (isSolid(x, y, z)) {
                class_2338 pos = new class_2338(x, y, z);
                // Only whether the shape is empty matters, and the hit point is on the block's
                // grid boundary. Minecraft raycasts against the shape itself, so a shape smaller
                // than a full cube is hit at its own surface, and fluids can count by the context.
                if (!context.getBlockShape(class_2680.SOLID, this, pos).method_1110()) {
                    class_243 hit = new class_243(start.field_1352 + dx * t, start.field_1351 + dy * t, start.field_1350 + dz * t);
                    return new class_3965(hit, pos, false);
                }
            }
        }
        return class_3965.createMissed(end, class_2338.method_49638(end));
    }

    // ───────────────────────────────────────────── sounds and particles ──

    /** playSound at a block position (its centre). */
    public void method_8396(@Nullable class_1657 source, class_2338 pos, class_3414 sound, class_3419 category,
                            float volume, float pitch) {
        method_43128(source, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, category, volume, pitch);
    }

    /** playSound at a point; recorded in {@link #sounds}. */
    public void method_43128(@Nullable class_1657 source, double x, double y, double z, class_3414 sound,
                             class_3419 category, float volume, float pitch) {
        sounds.add(new PlayedSound(source, sound, category, x, y, z, volume, pitch, time));
    }

    /** addParticle; recorded in {@link #particles}. */
    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        // Recorded on both sides. In Minecraft, addParticle on a server world does nothing; only a
        // client world shows the particle.
        particles.add(new SpawnedParticle(particle, x, y, z, 1, vx, vy, vz, 0.0, time));
    }

    @Override
    public String toString() {
        return (isClient ? "ClientWorld[" : "World[") + registryKey.method_29177() + "]";
    }
}
