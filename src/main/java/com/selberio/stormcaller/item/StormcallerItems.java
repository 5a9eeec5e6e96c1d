/*
 * Builds and registers the mod's creative tab, lightning wands and staves, four robe armor sets,
 * the Stormbringer upgrade template and two upgrade crystals, using two config files in the
 * stormcaller directory. init() must run before registerItems(), because registerItems reads the
 * loaded values of EQUIPMENT_CONFIG and TWEAKS_CONFIG. registerItems registers the weapons, then
 * builds the robe materials and sets, then registers the smithing items and trinkets, and saves
 * the equipment config last. The public static item fields start null and are filled only by
 * registerItems, and registerTab's icon supplier guards against reading them too early.
 */
package com.selberio.stormcaller.item;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.attribute.StormcallerAttributes;
import com.selberio.stormcaller.config.SafeConfig;
import com.selberio.stormcaller.platform.Services;
import com.selberio.stormcaller.trinket.StormcallerTrinkets;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1814;
import net.minecraft.class_1856;
import net.minecraft.class_2378;
import net.minecraft.class_2385;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7696;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8052;
import net.minecraft.class_9334;
import net.spell_engine.PlatformEvents;
import net.spell_engine.api.spell.SpellDataComponents;
import net.spell_engine.api.spell.container.SpellContainers;
import net.spell_engine.rpg_series.config.ArmorSetConfig;
import net.spell_engine.rpg_series.config.AttributeModifier;
import net.spell_engine.rpg_series.config.ConfigFile;
import net.spell_engine.rpg_series.item.Armor;
import net.spell_engine.rpg_series.item.Equipment;
import net.spell_engine.rpg_series.item.Weapon;
import net.spell_engine.rpg_series.item.Weapons;
import net.spell_power.api.SpellSchools;
import net.tiny_config.ConfigManager;

public final class StormcallerItems {
    private StormcallerItems() {
    }

    /**
     * Config object for the tweaks file; registerItems reads ignore_items_required_mods to decide
     * whether the Amber Lightning Staff is built when Better End is not loaded.
     */
    public static class Tweaks {
        public String _comment = "ignore_items_required_mods: true registers items that need another mod even without that mod (Amber Lightning Staff: Better End). Default false. Server and client must use the same value. Needs a restart.";
        public boolean ignore_items_required_mods = false;
    }

    public static final class_2960 TAB_ID = Stormcaller.id("general");
    /**
     * TAB_KEY is the key that weapons, armor and the smithing items are added under; TAB_ID is the
     * id registerTab registers the tab with.
     */
    public static final class_5321<class_1761> TAB_KEY = class_5321.method_29179(class_7924.field_44688, TAB_ID);

    /** Standalone config of this mod, with sanitizing on. */
    public static final ConfigManager<Tweaks> TWEAKS_CONFIG = new ConfigManager<>("tweaks", new Tweaks())
            .builder()
            .setDirectory("stormcaller")
            .sanitize(true)
            .build();

    /**
     * registerItems passes config.weapons and config.armor_sets from this file to the register
     * calls and then saves it, while init only refreshes it.
     */
    public static final ConfigManager<ConfigFile.Equipment> EQUIPMENT_CONFIG = new ConfigManager<>("equipment", new ConfigFile.Equipment())
            .builder()
            .setDirectory("stormcaller")
            .sanitize(true)
            .build();

    /** Spells: the spell the wands cast, and the spell the staves cast. */
    public static final class_2960 SPARK = Stormcaller.id("spark");
    public static final class_2960 LIGHTNING_BOLT = Stormcaller.id("lightning_bolt");

    /** Additional spells of the Amber Lightning Staff and the Stormbringer. */
    public static final class_2960 BALL_LIGHTNING_STAFF = Stormcaller.id("ball_lightning_staff");
    public static final class_2960 SKYFALL = Stormcaller.id("skyfall");
    public static final class_2960 STORED_CHARGE = Stormcaller.id("stored_charge");

    /** Lightning spell power of the Stormbringer. */
    private static final float STORMBRINGER_LIGHTNING = 10.0F;

    /** Equipment-set ids. */
    public static final class_2960 FULGURITE_SET = Stormcaller.id("fulgurite");
    public static final class_2960 STORMWEAVE_SET = Stormcaller.id("stormweave");

    /** Ids of the upgrade smithing template and the upgrade crystals. */
    public static final class_2960 TEMPLATE_ID = Stormcaller.id("stormbringer_upgrade_smithing_template");
    public static final class_2960 LOST_CRYSTAL_ID = Stormcaller.id("stormbringers_lost_crystal");
    public static final class_2960 FORGOTTEN_CRYSTAL_ID = Stormcaller.id("stormbringers_forgotten_crystal");

    /**
     * Set by registerItems from the registered armor entries; null until then.
     */
    public static Armor.Set<?> lightningRobe;
    public static Armor.Set<?> netheriteLightningRobe;

    /**
     * Weapon entries built in registerItems; staffAmberLightning below stays null when Better End
     * is absent and ignore_items_required_mods is false.
     */
    public static Weapon.Entry wandLightning;
    public static Weapon.Entry staffLightning;
    public static Weapon.Entry wandNetheriteLightning;
    public static Weapon.Entry staffNetheriteLightning;

    public static Armor.Set<?> fulguriteRobe;
    public static Armor.Set<?> stormweaveRobe;
    public static Weapon.Entry staffAmberLightning;
    public static Weapon.Entry staffStormbringer;

    /**
     * Assigned in registerSmithingItems from the values the registry calls return.
     */
    public static class_1792 stormbringerTemplate;
    public static class_1792 lostCrystal;
    public static class_1792 forgottenCrystal;

    /** Lightning power and shock chance of each robe piece, per tier. */
    private static final float LIGHTNING_T2 = 0.25F;
    /**
     * The T2 and T3 values go to the lightning and netherite lightning robes, and the T4 values
     * are shared by the fulgurite and stormweave robes.
     */
    private static final float LIGHTNING_T3 = 0.30F;
    private static final float SHOCK_CHANCE_T2 = 0.02F;
    private static final float SHOCK_CHANCE_T3 = 0.03F;
    private static final float LIGHTNING_T4 = 0.35F;

    private static final float SHOCK_CHANCE_T4 = 0.04F;
    /**
     * Mod id that is checked for loading and also used as the namespace of the amber gem
     * ingredient.
     */
    private static final String BETTER_END = "betterend";

    /** Per-piece armor values. */
    private static final int ARMOR_HEAD = 1;
    /**
     * These four values feed both the material defense map and each piece's ArmorSetConfig, so a
     * change here changes both.
     */
    private static final int ARMOR_CHEST = 3;
    private static final int ARMOR_LEGS = 2;
    private static final int ARMOR_FEET = 1;

    /**
     * Passed to Armor.Entry.create and material(); the T4 values are shared by both set robes.
     */
    private static final int DURABILITY_T2 = 20;
    private static final int DURABILITY_T3 = 30;
    private static final int ENCHANTABILITY_T2 = 10;
    private static final int ENCHANTABILITY_T3 = 15;

    private static final int DURABILITY_T4 = 40;
    private static final int ENCHANTABILITY_T4 = 18;
    /** Equip sound of the wizards robes, used when that mod is present; otherwise a vanilla sound. */
    private static final class_2960 ROBE_EQUIP_SOUND = class_2960.method_60655("wizards", "wizard_robes_equip");

    /**
     * Reloads both configs; the tweaks file is saved right away, while the equipment file is saved
     * only at the end of registerItems, after registration has used it.
     */
    public static void init() {
        SafeConfig.refresh(TWEAKS_CONFIG);
        SafeConfig.save(TWEAKS_CONFIG);
        SafeConfig.refresh(EQUIPMENT_CONFIG);
    }

    /**
     * The icon is given as a supplier, so the staff is looked up only when the icon is first
     * needed, and the null checks fall back to a fixed item if registerItems has not run yet or
     * the entry has no item.
     */
    public static void registerTab() {
        class_2378.method_10230(class_7923.field_44687, TAB_ID, Services.REGISTRY.creativeTabBuilder()
                .method_47321(class_2561.method_43471("itemGroup.stormcaller.general"))
                .method_47320(() -> new class_1799(staffLightning != null && staffLightning.item() != null
                        ? staffLightning.item() : class_1802.field_27051))
                .method_47324());
    }

    public static void registerItems() {
        // Read once here, which relies on init() having refreshed the file first.
        ConfigFile.Equipment config = EQUIPMENT_CONFIG.value;

        // Ingredients are suppliers, so each one is built when it is called rather than at this
        // point.
        Supplier<class_1856> copper = () -> class_1856.method_8091(class_1802.field_27022);

        Supplier<class_1856> netherite = () -> class_1856.method_8091(class_1802.field_22020);

        List<class_2960> lightning = List.of(SpellSchools.LIGHTNING.id);

        // Wands cast SPARK and staves cast LIGHTNING_BOLT; the tier 2 items take the copper
        // ingredient and the tier 3 items the netherite one.
        wandLightning = Weapons.damageWand("stormcaller", "wand_lightning", Equipment.Tier.TIER_2, copper, lightning)
                .spellContainer(SpellContainers.forMagicWeapon()
                        .withSpellId(SPARK));

        wandNetheriteLightning = Weapons.damageWand("stormcaller", "wand_netherite_lightning", Equipment.Tier.TIER_3, netherite, lightning)
                .spellContainer(SpellContainers.forMagicWeapon()
                        .withSpellId(SPARK));

        staffLightning = Weapons.damageStaff("stormcaller", "staff_lightning", Equipment.Tier.TIER_2, copper, lightning)
                .spellContainer(SpellContainers.forMagicWeapon()
                        .withSpellId(LIGHTNING_BOLT));

        staffNetheriteLightning = Weapons.damageStaff("stormcaller", "staff_netherite_lightning", Equipment.Tier.TIER_3, netherite, lightning)
                .spellContainer(SpellContainers.forMagicWeapon()
                        .withSpellId(LIGHTNING_BOLT));

        // Wrapped in an ArrayList because List.of is immutable and the Amber and Stormbringer
        // staves are appended below.
        List<Weapon.Entry> weapons = new ArrayList<>(List.of(
                wandLightning, wandNetheriteLightning, staffLightning, staffNetheriteLightning));

        /* Items that need another mod register only with that mod, unless ignore_items_required_mods is set. */
        boolean betterEnd = Services.PLATFORM.isModLoaded(BETTER_END);
        // Example: with Better End absent and the tweak true, the staff is built with netherite as
        // its ingredient; with Better End absent and the tweak false, staffAmberLightning stays
        // null and is left out of the list.
        if (betterEnd || StormcallerItems.TWEAKS_CONFIG.value.ignore_items_required_mods) {
            // The Better End item is looked up by id only when the supplier is called, not here.
            Supplier<class_1856> amber = betterEnd
                    ? () -> class_1856.method_8091(class_7923.field_41178.method_10223(class_2960.method_60655(BETTER_END, "amber_gem")))
                    : netherite;

            staffAmberLightning = Weapons.damageStaff("stormcaller", "staff_amber_lightning", Equipment.Tier.TIER_4, amber, lightning)
                    .spellContainer(SpellContainers.forMagicWeapon()
                            .withSpellId(LIGHTNING_BOLT))
                    .withAdditionalSpell(STORED_CHARGE.toString());
            weapons.add(staffAmberLightning);
        }

        // Tier 5 staff that has two extra spells on top of LIGHTNING_BOLT.
        staffStormbringer = Weapons.damageStaff("stormcaller", "staff_stormbringer", Equipment.Tier.TIER_5, netherite, lightning)
                .spellContainer(SpellContainers.forMagicWeapon()
                        .withSpellId(LIGHTNING_BOLT))
                .withAdditionalSpell(BALL_LIGHTNING_STAFF.toString())
                .withAdditionalSpell(SKYFALL.toString());

        /* Sets the Stormbringer's default Lightning spell power. */
        for (AttributeModifier attribute : staffStormbringer.defaults().attributes) {
            // attribute.attribute is a string, so the school id is compared as text, and if no
            // default entry matches nothing changes; this runs before Weapon.register, so the
            // register call receives the edited defaults.
            if (SpellSchools.LIGHTNING.id.toString().equals(attribute.attribute)) {
                attribute.value = STORMBRINGER_LIGHTNING;
            }
        }

        // The same rarity value that setSettings gives the set robes.
        staffStormbringer.rarity = class_1814.field_8903;

        weapons.add(staffStormbringer);

        // Registers every entry in the list into the tab, including the optional staff added
        // above.
        Weapon.register(config.weapons, weapons, TAB_KEY);

        // Resolved once and shared by all four materials.
        class_6880<class_3414> robeEquipSound = robeEquipSound();

        class_6880<class_1741> materialT2 = material("lightning_robe", ENCHANTABILITY_T2, robeEquipSound, copper);

        class_6880<class_1741> materialT3 = material("netherite_lightning_robe", ENCHANTABILITY_T3, robeEquipSound, netherite);

        // Each robe entry pairs a material with per-piece defaults from robeDefaults; the two tier
        // 4 robes also get a settings tweaker that carries their set id.
        Armor.Entry robeT2 = Armor.Entry.create(materialT2, Stormcaller.id("lightning_robe"), DURABILITY_T2,
                Armor.CustomItem::new,
                robeDefaults(LIGHTNING_T2, SHOCK_CHANCE_T2),
                Equipment.LootProperties.of(2));

        Armor.Entry robeT3 = Armor.Entry.create(materialT3, Stormcaller.id("netherite_lightning_robe"), DURABILITY_T3,
                Armor.CustomItem::new,
                robeDefaults(LIGHTNING_T3, SHOCK_CHANCE_T3),
                Equipment.LootProperties.of(3));

        class_6880<class_1741> materialFulgurite = material("fulgurite_robe", ENCHANTABILITY_T4, robeEquipSound, netherite);

        class_6880<class_1741> materialStormweave = material("stormweave_robe", ENCHANTABILITY_T4, robeEquipSound, netherite);

        Armor.Entry robeFulgurite = Armor.Entry.create(materialFulgurite, Stormcaller.id("fulgurite_robe"), DURABILITY_T4,
                Armor.CustomItem::new,
                robeDefaults(LIGHTNING_T4, SHOCK_CHANCE_T4),
                Equipment.LootProperties.of(5),
                setSettings(FULGURITE_SET));

        Armor.Entry robeStormweave = Armor.Entry.create(materialStormweave, Stormcaller.id("stormweave_robe"), DURABILITY_T4,
                Armor.CustomItem::new,
                robeDefaults(LIGHTNING_T4, SHOCK_CHANCE_T4),
                Equipment.LootProperties.of(5),
                setSettings(STORMWEAVE_SET));

        Armor.register(config.armor_sets, new ArrayList<>(List.of(robeT2, robeT3, robeFulgurite, robeStormweave)), TAB_KEY);

        lightningRobe = robeT2.armorSet();

        netheriteLightningRobe = robeT3.armorSet();

        fulguriteRobe = robeFulgurite.armorSet();

        stormweaveRobe = robeStormweave.armorSet();

        // Smithing items and trinkets are registered after weapons and armor, and the equipment
        // config is saved last, after both register calls have received config.weapons and
        // config.armor_sets.
        registerSmithingItems();

        StormcallerTrinkets.registerItems();

        SafeConfig.save(EQUIPMENT_CONFIG);
    }

    /**
     * Tags every piece built with these settings with the given equipment-set id and the same
     * rarity value as the Stormbringer.
     */
    private static Armor.ItemSettingsTweaker setSettings(class_2960 equipmentSet) {
        return Armor.ItemSettingsTweaker.standard(settings -> settings
                .method_57349(SpellDataComponents.EQUIPMENT_SET, equipmentSet)
                .method_57349(class_9334.field_50073, class_1814.field_8903));
    }

    /* Stormbringer upgrade smithing template and the two upgrade crystals, added to the creative tab. */
    private static void registerSmithingItems() {
        // The two header lines share one style and the upgrade line uses another, while the slot
        // descriptions stay unstyled through templateText's null case.
        class_2561 appliesTo = templateText("applies_to", class_124.field_1078);
        class_2561 ingredients = templateText("ingredients", class_124.field_1078);
        class_2561 upgrade = class_2561.method_43471(class_156.method_646("upgrade", Stormcaller.id("stormbringer_upgrade"))).method_27692(class_124.field_1080);
        class_2561 baseSlot = templateText("base_slot_description", null);
        class_2561 additionsSlot = templateText("additions_slot_description", null);
        // The base slot lists the four empty armor-slot textures and the additions slot lists the
        // empty amethyst-shard texture.
        stormbringerTemplate = class_2378.method_10230(class_7923.field_41178, TEMPLATE_ID, new class_8052(
                appliesTo,
                ingredients,
                upgrade,
                baseSlot, additionsSlot,
                List.of(class_2960.method_60656("item/empty_armor_slot_helmet"),
                        class_2960.method_60656("item/empty_armor_slot_chestplate"),
                        class_2960.method_60656("item/empty_armor_slot_leggings"),
                        class_2960.method_60656("item/empty_armor_slot_boots")),
                List.of(class_2960.method_60656("item/empty_slot_amethyst_shard")),
                new class_7696[0]));

        // Each crystal is its own UpgradeCrystalItem with the same settings, and they differ only
        // in the word passed for the tooltip.
        lostCrystal = class_2378.method_10230(class_7923.field_41178, LOST_CRYSTAL_ID, new UpgradeCrystalItem(new class_1792.class_1793().method_7894(class_1814.field_8904).method_24359(), "lost"));
        forgottenCrystal = class_2378.method_10230(class_7923.field_41178, FORGOTTEN_CRYSTAL_ID, new UpgradeCrystalItem(new class_1792.class_1793().method_7894(class_1814.field_8904).method_24359(), "forgotten"));

        // The callback reads the static fields when it runs, so it depends on the assignments
        // above having been made first.
        PlatformEvents.onItemGroupModify(TAB_KEY, (content, context) -> {
            content.method_45421(stormbringerTemplate);
            content.method_45421(lostCrystal);
            content.method_45421(forgottenCrystal);
        });
    }

    /** Translated text of one part of the upgrade template, styled when a style is given. */
    private static class_2561 templateText(String part, class_124 style) {
        // Example: part "ingredients" gives a translation key built from "item" and the id
        // "smithing_template.stormbringer_upgrade.ingredients".
        class_2561 text = class_2561.method_43471(class_156.method_646("item",
                Stormcaller.id("smithing_template.stormbringer_upgrade." + part)));
        return style == null ? text : text.method_27661().method_27692(style);
    }

    /**
     * All four pieces share the same lightning and shock-chance values and differ only in armor;
     * for example, robeDefaults(0.25F, 0.02F) gives every piece 0.25 lightning and 0.02 shock
     * chance, with armor 1, 3, 2 and 1.
     */
    private static ArmorSetConfig robeDefaults(float lightning, float shockChance) {
        return ArmorSetConfig.with(
                piece(ARMOR_HEAD, lightning, shockChance),
                piece(ARMOR_CHEST, lightning, shockChance),
                piece(ARMOR_LEGS, lightning, shockChance),
                piece(ARMOR_FEET, lightning, shockChance));
    }

    /**
     * Both bonuses are multiply modifiers, keyed by the lightning school id and by the
     * shock-chance attribute id.
     */
    private static ArmorSetConfig.Piece piece(int armor, float lightning, float shockChance) {
        return new ArmorSetConfig.Piece(armor).addAll(List.of(
                AttributeModifier.multiply(SpellSchools.LIGHTNING.id, lightning),
                AttributeModifier.multiply(StormcallerAttributes.SHOCK_CHANCE_ID, shockChance)));
    }

    /**
     * Goes through three cases in order: it returns the sound if it is already registered, a
     * vanilla fallback if the owning mod is not loaded, and otherwise a holder looked up by
     * registry key.
     */
    private static class_6880<class_3414> robeEquipSound() {
        Optional<class_6880.class_6883<class_3414>> existing = class_7923.field_41172.method_55841(ROBE_EQUIP_SOUND);
        if (existing.isPresent()) {
            return existing.get();
        }
        // The namespace of ROBE_EQUIP_SOUND is the mod id checked here.
        if (!Services.PLATFORM.isModLoaded(ROBE_EQUIP_SOUND.method_12836())) {
            return class_3417.field_14581;
        }
        // The mod is loaded but the sound is not registered yet; look its entry up by key.
        return ((class_2385) class_7923.field_41172).method_46769()
                .method_46747(class_5321.method_29179(class_7924.field_41225, ROBE_EQUIP_SOUND));
    }

    /** Robe armor material with no toughness or knockback resistance. */
    private static class_6880<class_1741> material(String name, int enchantability, class_6880<class_3414> equipSound, Supplier<class_1856> repair) {
        // Defense per slot mirrors the per-piece armor constants used in robeDefaults.
        Map<class_1738.class_8051, Integer> defense = new EnumMap<class_1738.class_8051, Integer>(class_1738.class_8051.class);
        defense.put(class_1738.class_8051.field_41934, ARMOR_HEAD);
        defense.put(class_1738.class_8051.field_41935, ARMOR_CHEST);
        defense.put(class_1738.class_8051.field_41936, ARMOR_LEGS);
        defense.put(class_1738.class_8051.field_41937, ARMOR_FEET);

        class_1741 material = new class_1741(
                defense, enchantability, equipSound, repair,
                List.of(new class_1741.class_9196(Stormcaller.id(name))), 0.0F, 0.0F);

        // Registered under the same name that is used for its layer id, and returned as a registry
        // holder for Armor.Entry.create.
        return class_2378.method_47985(class_7923.field_48976, Stormcaller.id(name), material);
    }
}
