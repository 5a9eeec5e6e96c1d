// Stand-in for Minecraft's Registries (intermediary class_7923): the built-in registries, all held in the root registry.
package net.minecraft;

public final class class_7923 {
    private class_7923() {
    }

    /** REGISTRIES: the root registry; every registry below is registered in it under its key's id. */
    public static final class_2385<class_2378<?>> field_41167 = new class_2385.Simple<>(class_7924.ROOT);

    /** SOUND_EVENT */
    public static final class_2378<class_3414> field_41172 = create(new class_2385.Simple<>(class_7924.field_41225));
    /** STATUS_EFFECT */
    public static final class_2378<class_1291> field_41174 = create(new class_2385.Simple<>(class_7924.field_41208));
    /** ENTITY_TYPE (default minecraft:pig) */
    public static final class_7922<class_1299<?>> field_41177 = create(new class_7922.Defaulted<>(class_7924.field_41266, class_2960.method_60656("pig")));
    /** ITEM (default minecraft:air) */
    public static final class_7922<class_1792> field_41178 = create(new class_7922.Defaulted<>(class_7924.field_41197, class_2960.method_60656("air")));
    /** ATTRIBUTE */
    public static final class_2378<class_1320> field_41190 = create(new class_2385.Simple<>(class_7924.field_41251));
    /** VILLAGER_PROFESSION */
    public static final class_2378<class_3852> field_41195 = create(new class_2385.Simple<>(class_7924.VILLAGER_PROFESSION));
    /** ITEM_GROUP */
    public static final class_2378<class_1761> field_44687 = create(new class_2385.Simple<>(class_7924.field_44688));
    /** ARMOR_MATERIAL */
    public static final class_2378<class_1741> field_48976 = create(new class_2385.Simple<>(class_7924.ARMOR_MATERIAL));

    public static final class_2378<class_2400> PARTICLE_TYPE = create(new class_2385.Simple<>(class_7924.PARTICLE_TYPE));
    public static final class_2378<class_9331<?>> DATA_COMPONENT_TYPE = create(new class_2385.Simple<>(class_7924.DATA_COMPONENT_TYPE));
    /** Damage types (data-driven in the game; a plain registry here, served by the registry manager too). */
    public static final class_2378<class_8110> DAMAGE_TYPE = create(new class_2385.Simple<>(class_7924.field_42534));

    static {
        // The built-in content registers itself when its holder class loads; load those now so
        // lookups (and the defaulted registries' defaults) see it.
        bootstrap();
    }

    private static <R extends class_2378<?>> R create(R registry) {
        class_2378.method_10230(field_41167, registry.getKey().method_29177(), registry);
        return registry;
    }

    /** Loads the classes that hold the built-in entries (items, sounds, particles, component types). */
    public static void bootstrap() {
        // Reading one field of each holder class runs its static registrations.
        // (A class already being initialized on this thread is skipped; its fields may read null here.)
        Object[] holders = {class_9334.MAX_STACK_SIZE, class_1802.field_8162, class_3417.field_14891, class_2398.field_29644};
        // Nothing after loading freezes or validates the registries, unlike the game's bootstrap,
        // so entries can still be added later.
        if (holders.length == 0) {
            throw new IllegalStateException();
        }
    }

    /** Drops every registry's loaded tags so they are read again from the data files. */
    public static void clearAllTags() {
        for (class_2378<?> registry : field_41167) {
            registry.clearTags();
        }
    }
}
