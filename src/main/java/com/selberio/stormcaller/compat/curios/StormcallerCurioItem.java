/*
 * Curios version of the trinket item, built on StormcallerTrinketItem, which supplies
 * addSlotModifiers, equipSound and isLocked. Curios calls these hooks as slots change. Attribute
 * modifiers merge the Curios defaults with the item's own slot modifiers. The equip sound is used
 * both for Curios' sound info and for the server-side onEquip playback. Unequipping is refused for
 * a player while isLocked holds.
 */
package com.selberio.stormcaller.compat.curios;

import com.selberio.stormcaller.compat.slots.StormcallerTrinketItem;
import com.selberio.stormcaller.trinket.StormcallerTrinkets;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/** Trinket item under Curios: slot modifiers, equip sound, and unequip refusal while locked. */
public class StormcallerCurioItem extends StormcallerTrinketItem implements ICurioItem {

    public StormcallerCurioItem(Item.Properties properties, StormcallerTrinkets.Def def) {
        super(properties, def);
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        // LinkedHashMultimap keeps insertion order, Curios defaults first and slot modifiers
        // after, and it drops any key and modifier pair that occurs twice.
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = LinkedHashMultimap.create();
        modifiers.putAll(ICurioItem.super.getAttributeModifiers(slotContext, id, stack));
        addSlotModifiers(id, modifiers);
        return modifiers;
    }

    @Override
    public ICurio.SoundInfo getEquipSound(SlotContext slotContext, ItemStack stack) {
        // The sound plays at volume 1.0 and pitch 1.0, the same values onEquip uses.
        return new ICurio.SoundInfo(equipSound(), 1.0f, 1.0f);
    }

    // Plays the equip sound server-side, only after the first 100 ticks and when the item actually changed
    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        LivingEntity entity = slotContext.entity();
        if (entity == null) return;
        Level level = entity.level();
        // The tick guard keeps slots filled during an entity's first 100 ticks, such as on load,
        // silent. The item check keeps a swap to another stack of the same item silent. A null
        // player makes the sound reach every nearby player, the wearer included.
        if (!level.isClientSide() && entity.tickCount > 100 && !prevStack.is(stack.getItem())) {
            level.playSound(null, entity.blockPosition(), equipSound(), entity.getSoundSource(), 1.0f, 1.0f);
        }
    }

    @Override
    public boolean canUnequip(SlotContext slotContext, ItemStack stack) {
        // Only a Player can be locked. Other wearers, and unlocked players, fall through to the
        // Curios default rule.
        if (slotContext.entity() instanceof Player player && isLocked(player, stack)) {
            return false;
        }
        return ICurioItem.super.canUnequip(slotContext, stack);
    }
}
