// Stand-in for Spell Engine's SummonedEntity: a living creature a spell summons for its owner, which casts a spell at the owner's enemies and fades after its time.
package net.spell_engine.entity;

import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_6025;
import net.minecraft.class_7094;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.target.EntityRelations;
import net.spell_engine.internals.target.SpellTarget;

import org.jetbrains.annotations.Nullable;

/**
 * {@link #behaviour} is set when the entity is summoned (and restored from NBT): it names the owner, the time
 * left, and the spell the summon casts every interval at the nearest enemy within {@link Behaviour#followRange}.
 * When its time runs out, or the owner is gone, it despawns for {@link #DESPAWN_TICKS} ticks, then is removed.
 */
public class SummonedEntity extends class_1309 implements class_6025 {
    public static final int SPAWN_TICKS = 20;
    public static final int DESPAWN_TICKS = 20;

    @Nullable protected Behaviour behaviour;
    public final class_7094 spellCastAnimationState = new class_7094();
    public final class_7094 spellReleaseAnimationState = new class_7094();
    private int despawnTicks = -1;
    @Nullable private class_1309 owner;

    /** What the summon does: its owner, its time left, and its spell. */
    public static class Behaviour {
        public UUID ownerId;
        public int timeLeft;
        @Nullable public class_2960 castSpell;
        public int castInterval;
        public double followRange = 16;

        public Behaviour(UUID ownerId, int timeLeft, @Nullable class_2960 castSpell, int castInterval) {
            this.ownerId = ownerId;
            this.timeLeft = timeLeft;
            this.castSpell = castSpell;
            this.castInterval = castInterval;
        }
    }

    public SummonedEntity(class_1299<? extends SummonedEntity> type, class_1937 world) {
        super(type, world);
    }

    /** Done by the SPAWN impact before the summon joins the world. */
    public void setup(class_1309 owner, int timeToLive, @Nullable class_2960 castSpell, int castInterval) {
        this.owner = owner;
        this.behaviour = new Behaviour(owner.method_5667(), timeToLive, castSpell, castInterval);
    }

    @Nullable
    public Behaviour getBehaviour() {
        return behaviour;
    }

    @Nullable
    public class_1309 getOwner() {
        if (owner != null && !owner.method_31481()) {
            return owner;
        }
        if (behaviour != null && method_37908() != null) {
            for (class_1297 entity : method_37908().getEntities()) {
                if (entity instanceof class_1309 living && behaviour.ownerId.equals(entity.method_5667())) {
                    owner = living;
                    return living;
                }
            }
        }
        return null;
    }

    /** Tameable.getOwner: a summon counts as owned by its summoner. */
    @Override
    public class_1297 method_35057() {
        return getOwner();
    }

    public boolean isSpawning() {
        return field_6012 < SPAWN_TICKS;
    }

    public boolean isDespawning() {
        return despawnTicks >= 0;
    }

    /** The summon released a spell (variant of its animation, and how long the animation runs). */
    public void onSpellReleased(int variant, int durationTicks) {
        spellCastAnimationState.stop();
        spellReleaseAnimationState.start(field_6012);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_31481() || method_37908().method_8608() || behaviour == null) {
            return;
        }
        if (isDespawning()) {
            if (++despawnTicks >= DESPAWN_TICKS) {
                method_31472();
            }
            return;
        }
        class_1309 currentOwner = getOwner();
        if (--behaviour.timeLeft <= 0 || currentOwner == null || !currentOwner.method_5805()) {
            despawnTicks = 0;
            return;
        }
        if (behaviour.castSpell != null && behaviour.castInterval > 0 && field_6012 % behaviour.castInterval == 0) {
            class_1309 target = nearestEnemy(currentOwner);
            if (target != null && SpellExecution.release(this, behaviour.castSpell, target)
                    == SpellExecution.CastResult.RELEASED) {
                onSpellReleased(0, 10);
            }
        }
    }

    @Nullable
    private class_1309 nearestEnemy(class_1309 currentOwner) {
        double range = behaviour.followRange;
        class_238 box = method_5829().method_1014(range);
        class_1309 best = null;
        double bestDistance = range * range;
        for (class_1309 candidate : method_37908().method_8390(class_1309.class, box, e -> e != this
                && e != currentOwner && e.method_5805() && !e.method_7325()
                && EntityRelations.actionAllowed(SpellTarget.FocusMode.DIRECT, SpellTarget.Intent.HARMFUL, currentOwner, e)
                && !EntityRelations.allied(this, e))) {
            double distance = candidate.method_5858(this);
            if (distance <= bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    @Override
    public void method_6078(class_1282 source) {
        super.method_6078(source);
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        if (behaviour != null) {
            nbt.method_10582("SummonOwner", behaviour.ownerId.toString());
            nbt.putInt("SummonTimeLeft", behaviour.timeLeft);
            nbt.putInt("SummonCastInterval", behaviour.castInterval);
            nbt.putDouble("SummonFollowRange", behaviour.followRange);
            if (behaviour.castSpell != null) {
                nbt.method_10582("SummonCastSpell", behaviour.castSpell.toString());
            }
        }
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545("SummonOwner")) {
            class_2960 spell = nbt.method_10545("SummonCastSpell") ? class_2960.method_12829(nbt.method_10558("SummonCastSpell")) : null;
            behaviour = new Behaviour(UUID.fromString(nbt.method_10558("SummonOwner")), nbt.getInt("SummonTimeLeft"),
                    spell, nbt.getInt("SummonCastInterval"));
            behaviour.followRange = nbt.getDouble("SummonFollowRange");
        }
    }
}
