// Stand-in for Minecraft's SoundEvents (intermediary class_3417): the vanilla sounds the code names, registered in the sound registry.
package net.minecraft;

public final class class_3417 {
    private class_3417() {
    }

    /** ITEM_ARMOR_EQUIP_LEATHER */
    public static final class_6880<class_3414> field_14581 = registerReference("item.armor.equip_leather");
    /** ITEM_ARMOR_EQUIP_GOLD */
    public static final class_6880<class_3414> field_14761 = registerReference("item.armor.equip_gold");
    /** ITEM_ARMOR_EQUIP_GENERIC */
    public static final class_6880<class_3414> field_14883 = registerReference("item.armor.equip_generic");
    /** BLOCK_BEACON_POWER_SELECT */
    public static final class_3414 field_14891 = register("block.beacon.power_select");
    /** ENTITY_LIGHTNING_BOLT_IMPACT */
    public static final class_3414 field_14956 = register("entity.lightning_bolt.impact");
    /** BLOCK_FIRE_EXTINGUISH */
    public static final class_3414 field_15102 = register("block.fire.extinguish");
    /** BLOCK_AMETHYST_BLOCK_CHIME */
    public static final class_3414 field_26980 = register("block.amethyst_block.chime");

    private static class_3414 register(String path) {
        class_2960 id = class_2960.method_60656(path);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.of(id));
    }

    private static class_6880<class_3414> registerReference(String path) {
        class_2960 id = class_2960.method_60656(path);
        return class_2378.method_47985(class_7923.field_41172, id, class_3414.of(id));
    }
}
