// Stand-in for Minecraft's EntityType (intermediary class_1299): the factory, size and rules of a kind of entity; tags via its registry entry.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1299<T extends class_1297> {
    /** The player type (players are made by the server, not by the type). */
    public static final class_1299<class_1657> PLAYER = vanilla("player",
            class_1300.<class_1657>method_5903(null, class_1311.field_17715).method_17687(0.6F, 1.8F));
    /** Plain living mobs a run can spawn as targets. */
    public static final class_1299<class_1309> ZOMBIE = vanilla("zombie",
            class_1300.<class_1309>method_5903(class_1309::new, class_1311.MONSTER).method_17687(0.6F, 1.95F));
    /**
     * Built as a plain living entity with the default tracking range of 5; Minecraft's armor stand
     * has its own entity class and a tracking range of 10.
     */
    public static final class_1299<class_1309> ARMOR_STAND = vanilla("armor_stand",
            class_1300.<class_1309>method_5903(class_1309::new, class_1311.field_17715).method_17687(0.5F, 1.975F));
    /**
     * Also a plain living entity here, with tracking range 5; Minecraft's wither type uses its own
     * entity class, a tracking range of 10 and may spawn inside wither roses.
     */
    public static final class_1299<class_1309> WITHER = vanilla("wither",
            class_1300.<class_1309>method_5903(class_1309::new, class_1311.MONSTER).method_17687(0.9F, 3.5F).method_19947());

    private final class_4049<T> factory;
    private final class_1311 spawnGroup;
    private final float width;
    private final float height;
    private final boolean fireImmune;
    private final boolean saveable;
    private final int maxTrackingRange;
    private final int trackingTickInterval;
    private final String name;

    public class_1299(class_4049<T> factory, class_1311 spawnGroup, float width, float height, boolean fireImmune,
                      boolean saveable, int maxTrackingRange, int trackingTickInterval, String name) {
        this.factory = factory;
        this.spawnGroup = spawnGroup;
        this.width = width;
        this.height = height;
        this.fireImmune = fireImmune;
        this.saveable = saveable;
        this.maxTrackingRange = maxTrackingRange;
        this.trackingTickInterval = trackingTickInterval;
        this.name = name;
    }

    /** create: a new entity of this type in the world (not yet spawned), or null when the type makes none. */
    @Nullable
    public T method_5883(class_1937 world) {
        return factory == null ? null : factory.create(this, world);
    }

    /** isIn: whether the type's registry entry is in the entity type tag. */
    public boolean method_20210(class_6862<class_1299<?>> tag) {
        return class_7923.field_41177.getEntry((class_1299<?>) this)
                .map(entry -> entry.method_40220(tag))
                .orElse(false);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean isFireImmune() {
        return fireImmune;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41177.method_10221(this);
        return "EntityType[" + (id == null ? name : id.toString()) + "]";
    }

    private static <T extends class_1297> class_1299<T> vanilla(String path, class_1300<T> builder) {
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60656(path), builder.method_5905(path));
    }

    /** Stand-in for EntityType.EntityFactory: makes an entity of a type in a world. */
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    /** Stand-in for EntityType.Builder: collects the settings of a new type. */
    public static class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private final class_1311 spawnGroup;
        private float width = 0.6F;
        private float height = 1.8F;
        private boolean fireImmune;
        private boolean saveable = true;
        private int maxTrackingRange = 5;
        private int trackingTickInterval = 3;

        private class_1300(class_4049<T> factory, class_1311 spawnGroup) {
            this.factory = factory;
            this.spawnGroup = spawnGroup;
        }

        /** create */
        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 spawnGroup) {
            return new class_1300<>(factory, spawnGroup);
        }

        /** dimensions */
        public class_1300<T> method_17687(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** makeFireImmune */
        public class_1300<T> method_19947() {
            this.fireImmune = true;
            return this;
        }

        /** maxTrackingRange */
        public class_1300<T> method_27299(int range) {
            this.maxTrackingRange = range;
            return this;
        }

        /** trackingTickInterval */
        public class_1300<T> method_27300(int interval) {
            this.trackingTickInterval = interval;
            return this;
        }

        /** disableSaving */
        public class_1300<T> method_5904() {
            this.saveable = false;
            return this;
        }

        /** build */
        public class_1299<T> method_5905(String id) {
            return new class_1299<>(factory, spawnGroup, width, height, fireImmune, saveable, maxTrackingRange,
                    trackingTickInterval, id);
        }
    }
}
