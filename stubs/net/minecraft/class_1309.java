// Stand-in for Minecraft's LivingEntity (intermediary class_1309): health, attributes, the damage path, death and status effects.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class class_1309 extends class_1297 {
    private final class_5131 attributes;
    private final Map<class_6880<class_1291>, class_1293> activeStatusEffects = new LinkedHashMap<>();
    private float health;
    private float absorptionAmount;
    private boolean sleeping;
    /** Set by onDeath; a dead entity takes no more damage. */
    protected boolean dead;
    private class_1799 mainHandStack = class_1799.field_8037;
    @Nullable private class_1282 lastDamageSource;
    private float lastDamageTaken;

    /** deathTime */
    public int field_6213;
    /** hurtTime */
    public int field_6235;
    /** prevBodyYaw */
    public float field_6220;
    /** bodyYaw */
    public float field_6283;
    /** prevHeadYaw */
    public float field_6259;
    /** headYaw */
    public float field_6241;

    public class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        this.attributes = new class_5131(createAttributes());
        this.health = getMaxHealth();
    }

    /** The attributes this entity has: the living ones (max health, speed, armor, attack damage). */
    protected class_5132 createAttributes() {
        return createLivingAttributes().build();
    }

    /** The attributes every living entity has (plus those library stand-ins add, as their mixins do in the game). */
    public static class_5132.class_5133 createLivingAttributes() {
        // Attack damage is added to every living entity here, and the game's other living
        // attributes, such as knockback resistance and armor toughness, are absent; in the game
        // createLivingAttributes leaves out attack damage, which mobs and players add themselves.
        class_5132.class_5133 builder = class_5132.builder()
                .method_26867(class_5134.MAX_HEALTH)
                .method_26867(class_5134.field_23719)
                .method_26867(class_5134.ARMOR)
                .method_26867(class_5134.ATTACK_DAMAGE);
        for (class_6880<class_1320> attribute : MOD_ATTRIBUTES) {
            builder.method_26867(attribute);
        }
        return builder;
    }

    /** Attributes library stand-ins add to every living entity (Spell Power's schools, Spell Engine's damage taken). */
    public static final java.util.List<class_6880<class_1320>> MOD_ATTRIBUTES = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Library stand-ins' changes of incoming damage in {@code method_5643}, after the sleep check (as their mixins). */
    public static final java.util.List<IncomingDamageHook> INCOMING_DAMAGE_HOOKS = new java.util.concurrent.CopyOnWriteArrayList<>();

    @FunctionalInterface
    public interface IncomingDamageHook {
        float modify(class_1309 entity, class_1282 source, float amount);
    }

    /**
     * Registers nothing here, since this stub keeps health in a plain field; the game keeps health
     * in the entity's tracked data.
     */
    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    // ───────────────────────────────────────────── attributes and health ──

    public class_5131 getAttributes() {
        return attributes;
    }

    /** getAttributeInstance: null when the entity lacks the attribute. */
    @Nullable
    public class_1324 method_5996(class_6880<class_1320> attribute) {
        return attributes.method_45329(attribute);
    }

    public double getAttributeValue(class_6880<class_1320> attribute) {
        return attributes.getValue(attribute);
    }

    public float getMaxHealth() {
        return attributes.hasAttribute(class_5134.MAX_HEALTH) ? (float) attributes.getValue(class_5134.MAX_HEALTH) : 20.0F;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        // This stub only keeps absorption from going below zero; the game also caps it at the
        // entity's max-absorption attribute.
        this.absorptionAmount = Math.max(0.0F, amount);
    }

    /** isDead */
    public boolean method_29504() {
        return health <= 0.0F;
    }

    @Override
    public boolean method_5805() {
        return !method_31481() && health > 0.0F;
    }

    @Override
    public boolean method_5863() {
        return !method_31481();
    }

    @Override
    public boolean method_5810() {
        return method_5805() && !method_7325();
    }

    /** isSleeping */
    public boolean method_6113() {
        return sleeping;
    }

    /** getScale */
    public float method_55693() {
        // Always 1 in this stub; the game takes the scale from the entity's scale attribute.
        return 1.0F;
    }

    @Override
    public float getStandingEyeHeight() {
        return method_17682() * 0.85F;
    }

    /** getMainHandStack */
    public class_1799 method_6047() {
        return mainHandStack;
    }

    /** Holds the stack in the main hand: its main-hand attribute modifiers replace the old stack's. */
    public void setMainHandStack(class_1799 stack) {
        // Modifiers are swapped at once here; in the game they are swapped when the entity's tick
        // notices that the equipment changed.
        mainHandStack.method_57354(class_1304.MAINHAND, (attribute, modifier) -> {
            class_1324 instance = method_5996(attribute);
            if (instance != null) instance.method_6200(modifier.comp_2447());
        });
        this.mainHandStack = stack;
        stack.method_57354(class_1304.MAINHAND, (attribute, modifier) -> {
            class_1324 instance = method_5996(attribute);
            if (instance != null && !instance.hasModifier(modifier.comp_2447())) instance.method_26835(modifier);
        });
    }

    private final Map<class_1304, class_1799> armor = new java.util.EnumMap<>(class_1304.class);

    /** getEquippedStack */
    public class_1799 method_6118(class_1304 slot) {
        return slot == class_1304.MAINHAND ? mainHandStack : armor.getOrDefault(slot, class_1799.field_8037);
    }

    /**
     * equipStack: as for the main hand, the slot's modifiers of the new stack replace the old one's;
     * on the server a new armor piece for its own slot plays its material's equip sound.
     */
    public void method_5673(class_1304 slot, class_1799 stack) {
        if (slot == class_1304.MAINHAND) {
            setMainHandStack(stack);
            return;
        }
        class_1799 old = method_6118(slot);
        old.method_57354(slot, (attribute, modifier) -> {
            class_1324 instance = method_5996(attribute);
            if (instance != null) instance.method_6200(modifier.comp_2447());
        });
        armor.put(slot, stack);
        stack.method_57354(slot, (attribute, modifier) -> {
            class_1324 instance = method_5996(attribute);
            if (instance != null && !instance.hasModifier(modifier.comp_2447())) instance.method_26835(modifier);
        });
        boolean same = old.method_7909() == stack.method_7909() && old.getComponents().equals(stack.getComponents());
        if (!same && !method_37908().method_8608() && !method_7325() && stack.method_7909() instanceof class_1738 armor
                && armor.method_48398().method_48399() == slot) {
            method_37908().method_43128(null, method_23317(), method_23318(), method_23321(), armor.getEquipSound().comp_349(),
                    method_5634(), 1.0F, 1.0F);
        }
    }

    public float getLastDamageTaken() {
        return lastDamageTaken;
    }

    // ───────────────────────────────────────────── damage and death ──

    /** Whether the source cannot hurt this entity at all. */
    public boolean isInvulnerableTo(class_1282 source) {
        // This stub ignores the source; in the game an invulnerable entity is still hurt by
        // sources that bypass invulnerability.
        return method_31481() || method_5655();
    }

    /**
     * damage: refuses on the client, for an invulnerable or dead entity; wakes a sleeper (the
     * point where the incoming amount may be changed), applies the damage and dies at zero health.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (isInvulnerableTo(source)) {
            return false;
        }
        if (method_37908().method_8608()) {
            return false;
        }
        if (method_29504()) {
            return false;
        }
        if (this.method_6113()) {
            this.sleeping = false;
        }
        for (IncomingDamageHook hook : INCOMING_DAMAGE_HOOKS) {
            amount = hook.modify(this, source, amount);
        }
        if (amount <= 0.0F) {
            return false;
        }
        // This stub has no hurt cooldown, shield blocking or knockback; in the game a hit during
        // the invulnerability window after another hit counts only by how much it exceeds the
        // earlier one.
        this.lastDamageSource = source;
        this.field_6235 = 10;
        this.method_6074(source, amount);
        if (method_29504()) {
            this.method_6078(source);
        }
        return true;
    }

    /** applyDamage: absorption takes its share first, the rest comes off health. */
    protected void method_6074(class_1282 source, float amount) {
        if (isInvulnerableTo(source)) {
            return;
        }
        // Armor and resistance never reduce the amount here, unlike the game's applyDamage, which
        // applies them before absorption.
        float absorbed = Math.min(amount, absorptionAmount);
        setAbsorptionAmount(absorptionAmount - absorbed);
        float damage = Math.max(amount - absorbed, 0.0F);
        this.lastDamageTaken = damage;
        if (damage != 0.0F) {
            setHealth(getHealth() - damage);
        }
    }

    /** onDeath: marks the entity dead; it is removed once its death animation (20 ticks) ends. */
    public void method_6078(class_1282 source) {
        if (method_31481() || dead) {
            return;
        }
        // This stub only marks the entity as dead; the game's onDeath also drops loot and
        // experience.
        dead = true;
        this.lastDamageSource = source;
    }

    /** Kills the entity outright (health to zero, onDeath). */
    public void kill(class_1282 source) {
        setHealth(0.0F);
        method_6078(source);
    }

    // ───────────────────────────────────────────── status effects ──

    /** hasStatusEffect */
    public boolean method_6059(class_6880<class_1291> effect) {
        return activeStatusEffects.containsKey(effect);
    }

    /** getStatusEffect */
    @Nullable
    public class_1293 method_6112(class_6880<class_1291> effect) {
        return activeStatusEffects.get(effect);
    }

    public Collection<class_1293> getStatusEffects() {
        return Collections.unmodifiableCollection(activeStatusEffects.values());
    }

    public Map<class_6880<class_1291>, class_1293> getActiveStatusEffects() {
        return Collections.unmodifiableMap(activeStatusEffects);
    }

    /** addStatusEffect(instance) */
    public boolean method_6092(class_1293 effect) {
        return method_37222(effect, null);
    }

    /**
     * addStatusEffect(instance, source): a new effect is applied (onApplied); the same effect
     * again upgrades the running one (higher amplifier or longer duration), re-applying its
     * modifiers when it changed.
     */
    public boolean method_37222(class_1293 effect, @Nullable class_1297 source) {
        if (!canHaveStatusEffect(effect)) {
            return false;
        }
        class_6880<class_1291> type = effect.getEffectType();
        class_1293 existing = activeStatusEffects.get(type);
        if (existing == null) {
            activeStatusEffects.put(type, effect);
            onStatusEffectApplied(effect, source);
            return true;
        }
        if (existing.upgrade(effect)) {
            onStatusEffectUpgraded(existing, source);
            return true;
        }
        return false;
    }

    /** Whether the effect may be added (always, unless the entity is dead). */
    public boolean canHaveStatusEffect(class_1293 effect) {
        // The game also refuses some effects by entity type, such as poison and regeneration for
        // undead mobs.
        return !method_29504();
    }

    /** removeStatusEffect */
    public boolean method_6016(class_6880<class_1291> effect) {
        class_1293 removed = activeStatusEffects.remove(effect);
        if (removed == null) {
            return false;
        }
        onStatusEffectRemoved(removed);
        return true;
    }

    public boolean clearStatusEffects() {
        if (activeStatusEffects.isEmpty()) {
            return false;
        }
        List<class_1293> all = new ArrayList<>(activeStatusEffects.values());
        activeStatusEffects.clear();
        for (class_1293 effect : all) {
            onStatusEffectRemoved(effect);
        }
        return true;
    }

    protected void onStatusEffectApplied(class_1293 effect, @Nullable class_1297 source) {
        if (!method_37908().method_8608()) {
            effect.getEffectType().comp_349().method_5555(attributes, effect.method_5578());
        }
    }

    protected void onStatusEffectUpgraded(class_1293 effect, @Nullable class_1297 source) {
        if (!method_37908().method_8608()) {
            class_1291 type = effect.getEffectType().comp_349();
            type.method_5562(attributes);
            type.method_5555(attributes, effect.method_5578());
        }
    }

    protected void onStatusEffectRemoved(class_1293 effect) {
        if (!method_37908().method_8608()) {
            effect.getEffectType().comp_349().method_5562(attributes);
        }
    }

    /** Counts every effect down one tick and removes the ones that ran out. */
    protected void tickStatusEffects() {
        Iterator<Map.Entry<class_6880<class_1291>, class_1293>> it = activeStatusEffects.entrySet().iterator();
        List<class_1293> expired = new ArrayList<>();
        while (it.hasNext()) {
            class_1293 effect = it.next().getValue();
            if (!effect.update(this) && !method_37908().method_8608()) {
                it.remove();
                expired.add(effect);
            }
        }
        for (class_1293 effect : expired) {
            onStatusEffectRemoved(effect);
        }
    }

    // ───────────────────────────────────────────── ticking ──

    @Override
    public void beforeTick() {
        super.beforeTick();
        this.field_6220 = field_6283;
        this.field_6259 = field_6241;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (field_6235 > 0) {
            field_6235--;
        }
        tickStatusEffects();
        // No gravity or walking here: a living entity moves only by the velocity it was given
        // (e.g. knockback), which then fades by air drag.
        class_243 v = getVelocity();
        if (v.field_1352 != 0 || v.field_1351 != 0 || v.field_1350 != 0) {
            move(v);
            class_243 left = getVelocity().method_1021(0.91);
            setVelocity(left.method_1027() < 1.0E-6 ? class_243.ZERO : left);
        }
        this.field_6283 = method_36454();
        this.field_6241 = method_36454();
        if (method_29504()) {
            updatePostDeath();
        }
    }

    /** Counts the death animation; at 20 ticks the entity is removed as killed. */
    protected void updatePostDeath() {
        field_6213++;
        if (field_6213 >= 20 && !method_31481() && !method_37908().method_8608()) {
            method_5650(class_5529.KILLED);
        }
    }

    // ───────────────────────────────────────────── saving ──

    @Override
    public void method_5652(class_2487 nbt) {
        // Only health is saved here, and as a string; the game saves it as a float, together with
        // absorption, status effects, attributes and more.
        nbt.method_10582("Health", Float.toString(health));
    }

    @Override
    public void method_5749(class_2487 nbt) {
        if (nbt.method_10545("Health")) {
            // Assigned without clamping here, so a saved value above max health is kept; the game
            // loads it through setHealth.
            this.health = Float.parseFloat(nbt.method_10558("Health"));
        }
    }
}
