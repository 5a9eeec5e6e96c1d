// Stand-in for Minecraft's RegistryKeys (intermediary class_7924): the keys of the registries.
package net.minecraft;

/**
 * Holds only a handful of the game's registry keys.
 */
public final class class_7924 {
    private class_7924() {
    }

    /** The root registry (the registry of registries). */
    public static final class_5321<class_2378<class_2378<?>>> ROOT = class_5321.ofRegistry(class_5321.ROOT_ID);

    /** ITEM */
    public static final class_5321<class_2378<class_1792>> field_41197 = class_5321.ofRegistry(class_2960.method_60656("item"));
    /** STATUS_EFFECT */
    public static final class_5321<class_2378<class_1291>> field_41208 = class_5321.ofRegistry(class_2960.method_60656("mob_effect"));
    /** SOUND_EVENT */
    public static final class_5321<class_2378<class_3414>> field_41225 = class_5321.ofRegistry(class_2960.method_60656("sound_event"));
    /** ATTRIBUTE */
    public static final class_5321<class_2378<class_1320>> field_41251 = class_5321.ofRegistry(class_2960.method_60656("attribute"));
    /** ENTITY_TYPE */
    public static final class_5321<class_2378<class_1299<?>>> field_41266 = class_5321.ofRegistry(class_2960.method_60656("entity_type"));
    /** DAMAGE_TYPE */
    public static final class_5321<class_2378<class_8110>> field_42534 = class_5321.ofRegistry(class_2960.method_60656("damage_type"));
    /** ITEM_GROUP */
    public static final class_5321<class_2378<class_1761>> field_44688 = class_5321.ofRegistry(class_2960.method_60656("item_group"));

    public static final class_5321<class_2378<class_3852>> VILLAGER_PROFESSION = class_5321.ofRegistry(class_2960.method_60656("villager_profession"));
    public static final class_5321<class_2378<class_1741>> ARMOR_MATERIAL = class_5321.ofRegistry(class_2960.method_60656("armor_material"));
    public static final class_5321<class_2378<class_2400>> PARTICLE_TYPE = class_5321.ofRegistry(class_2960.method_60656("particle_type"));
    public static final class_5321<class_2378<class_9331<?>>> DATA_COMPONENT_TYPE = class_5321.ofRegistry(class_2960.method_60656("data_component_type"));
}
