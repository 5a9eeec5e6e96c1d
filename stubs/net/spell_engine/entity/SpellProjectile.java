// Stand-in for Spell Engine's SpellProjectile: a spell's flying (or falling) projectile that strikes, ricochets and lands.
package net.spell_engine.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1675;
import net.minecraft.class_1676;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.event.SpellEvents;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.SpellModifiers;
import net.spell_engine.internals.impact.SpellImpacts;
import net.spell_engine.internals.target.EntityRelations;
import net.spell_engine.internals.target.SpellTarget;
import net.spell_power.api.SpellPower;

import org.jetbrains.annotations.Nullable;

/**
 * Each tick: follows its target (homing), then, unless {@code skipTravel} holds it still for this tick, looks for
 * what it collides with along its velocity ({@code class_1675.method_49997}) and moves. It passes through the
 * entities none of the spell's impacts may act on (the caster's allies and summons for a harmful spell). An entity
 * hit performs the spell's impacts through {@code SpellImpacts.projectileImpact}, then ricochets
 * ({@link #ricochetFrom}) or pierces while it has perks left, else it ends. A falling projectile passes through
 * entities; it, or any projectile hitting a block, lands through {@link #finishFalling}, a falling one also when it
 * has fallen its launch height.
 */
public class SpellProjectile extends class_1676 {
    public static final class_1299<SpellProjectile> TYPE = class_2378.method_10230(class_7923.field_41177,
            class_2960.method_60655("spell_engine", "spell_projectile"),
            class_1299.class_1300.<SpellProjectile>method_5903(SpellProjectile::new, class_1311.field_17715)
                    .method_17687(0.25F, 0.25F).method_5905("spell_projectile"));

    private boolean skipTravel;
    protected Set<Integer> impactHistory = new HashSet<>();

    @Nullable private class_6880<Spell> spellEntry;
    private Spell.Perks perks = new Spell.Perks();
    private SpellExecution.ImpactContext context = new SpellExecution.ImpactContext();
    @Nullable private class_1297 followedTarget;
    @Nullable private class_1297 lastStruck;
    private boolean falling;
    /** How far a falling projectile falls before it lands without reaching the ground. */
    private double fallLeft;
    private float speed = 1.0F;
    private float homingAngle;
    private int maxAge = 100;

    public SpellProjectile(class_1299<? extends SpellProjectile> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    /** Creates, aims and spawns the projectile of a spell; null if the world refused it. */
    @Nullable
    public static SpellProjectile launch(class_1937 world, class_1309 caster, class_6880<Spell> spell,
                                         @Nullable class_1297 target, @Nullable class_243 position, boolean falling) {
        Spell data = spell.comp_349();
        Spell.Delivery.Projectile config = data.deliver != null && data.deliver.projectile != null
                ? data.deliver.projectile : new Spell.Delivery.Projectile();
        SpellProjectile projectile = new SpellProjectile(TYPE, world);
        projectile.method_5814(caster.method_23317(), caster.method_23318(), caster.method_23321());
        projectile.setOwner(caster);
        projectile.spellEntry = spell;
        projectile.perks = config.perks != null ? config.perks.copy() : new Spell.Perks();
        for (Spell.Modifier modifier : SpellModifiers.of(caster, spell)) {
            if (modifier.projectile_perks != null) {
                projectile.perks.ricochet += modifier.projectile_perks.ricochet;
                projectile.perks.ricochet_range += modifier.projectile_perks.ricochet_range;
                projectile.perks.pierce += modifier.projectile_perks.pierce;
            }
        }
        projectile.speed = Math.max(0.05F, config.velocity);
        projectile.homingAngle = config.homing_angle;
        projectile.maxAge = Math.max(1, config.max_age_ticks);
        projectile.falling = falling;
        projectile.fallLeft = config.launch_height;
        projectile.followedTarget = target;
        SpellPower.Result power = data.school == null ? null : SpellPower.getSpellPower(data.school, caster);
        projectile.context = new SpellExecution.ImpactContext().power(power);
        class_243 start;
        class_243 direction;
        if (falling) {
            class_243 at = target != null ? target.method_19538() : position;
            start = at.method_1031(0, config.launch_height, 0);
            direction = new class_243(0, -1, 0);
        } else {
            start = caster.method_33571().method_1031(0, -0.1, 0);
            class_243 aim = target != null ? target.method_5829().method_1005() : position;
            direction = aim != null ? aim.method_1020(start) : caster.method_5720();
            if (direction.method_1027() < 1.0E-6) {
                direction = caster.method_5720();
            }
        }
        projectile.method_5814(start.field_1352, start.field_1351, start.field_1350);
        projectile.setVelocity(direction.method_1029().method_1021(projectile.speed));
        SpellEvents.PROJECTILE_SHOOT.invoke(l -> l.onProjectileLaunch(
                new SpellEvents.ProjectileLaunchEvent(projectile, caster, spell, target)));
        return world.method_8649(projectile) ? projectile : null;
    }

    @Nullable
    public class_6880<Spell> getSpellEntry() {
        return spellEntry;
    }

    @Nullable
    public class_1297 getFollowedTarget() {
        return followedTarget;
    }

    /** The perks this projectile still has (changing them changes its flight). */
    public Spell.Perks mutablePerks() {
        return perks;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_31481() || method_37908().method_8608()) {
            return;
        }
        if (spellEntry == null || field_6012 > maxAge || !(method_24921() instanceof class_1309)) {
            method_31472();
            return;
        }
        follow();
        if (skipTravel) {
            skipTravel = false;
            return;
        }
        class_239 hit = class_1675.method_49997(this, this::canHit);
        if (hit.method_17783() != class_239.class_240.field_1333) {
            onCollision(hit);
            return;
        }
        class_243 step = getVelocity();
        if (falling && step.method_1033() >= fallLeft) {
            step = step.method_1029().method_1021(fallLeft);
        }
        class_243 next = method_19538().method_1019(step);
        method_5814(next.field_1352, next.field_1351, next.field_1350);
        if (falling && (fallLeft -= step.method_1033()) <= 1.0E-6) {
            finishFalling();
        }
    }

    @Override
    protected boolean canHit(class_1297 entity) {
        return !falling && super.canHit(entity) && entity != lastStruck && entity instanceof class_1309 living
                && living.method_5805() && relevant(entity);
    }

    /** Whether one of the spell's impacts may act on the entity, as aimed at directly (true for a spell without any). */
    private boolean relevant(class_1297 entity) {
        List<Spell.Impact> impacts = spellEntry == null ? null : spellEntry.comp_349().impacts;
        if (impacts == null || impacts.isEmpty() || !(method_24921() instanceof class_1309 owner)) {
            return true;
        }
        for (Spell.Impact impact : impacts) {
            if (impact != null && impact.action != null && impact.action.type != null
                    && EntityRelations.actionAllowed(SpellTarget.FocusMode.DIRECT, SpellImpacts.intentOf(impact.action),
                    owner, entity)) {
                return true;
            }
        }
        return false;
    }

    /** Turns toward the followed target by at most the homing angle a tick. */
    private void follow() {
        if (falling || followedTarget == null || homingAngle <= 0) {
            return;
        }
        if (followedTarget.method_31481() || !followedTarget.method_5805()) {
            followedTarget = null;
            return;
        }
        class_243 velocity = getVelocity();
        class_243 wanted = followedTarget.method_5829().method_1005().method_1020(method_19538());
        if (wanted.method_1027() < 1.0E-6 || velocity.method_1027() < 1.0E-6) {
            return;
        }
        class_243 from = velocity.method_1029();
        class_243 to = wanted.method_1029();
        double angle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, from.method_1026(to)))));
        class_243 direction = angle <= homingAngle ? to
                : from.method_35590(to, homingAngle / angle).method_1029();
        setVelocity(direction.method_1021(speed));
    }

    @Override
    protected void method_7454(class_3966 hit) {
        class_1297 target = hit.getEntity();
        if (!(method_24921() instanceof class_1309 owner) || spellEntry == null) {
            method_31472();
            return;
        }
        impactHistory.add(target.method_5628());
        lastStruck = target;
        SpellImpacts.projectileImpact(owner, this, target, spellEntry, context.position(method_19538()));
        if (method_31481()) {
            return;
        }
        if (perks.ricochet > 0 && ricochetFrom(target, owner)) {
            perks.ricochet--;
            return;
        }
        if (perks.pierce > 0) {
            perks.pierce--;
            return;
        }
        method_31472();
    }

    @Override
    protected void onBlockHit(class_3965 hit) {
        class_243 at = hit.method_17784();
        method_5814(at.field_1352, at.field_1351, at.field_1350);
        finishFalling();
    }

    /**
     * Turns toward the living enemy nearest to the struck one inside this projectile's box grown by the
     * ricochet range (not the struck one, nor one already hit); false if there is none.
     */
    protected boolean ricochetFrom(class_1297 struckEntity, class_1309 owner) {
        class_238 box = this.method_5829().method_1014(perks.ricochet_range);
        class_243 from = struckEntity.method_5829().method_1005();
        List<class_1309> candidates = method_37908().method_8390(class_1309.class, box, entity ->
                entity != struckEntity && entity != owner && entity.method_5805() && !entity.method_7325()
                        && !impactHistory.contains(entity.method_5628())
                        && EntityRelations.actionAllowed(SpellTarget.FocusMode.AREA, SpellTarget.Intent.HARMFUL, owner, entity));
        class_1309 next = null;
        double best = Double.MAX_VALUE;
        for (class_1309 candidate : candidates) {
            double distance = candidate.method_5829().method_1005().method_1025(from);
            if (distance < best) {
                best = distance;
                next = candidate;
            }
        }
        if (next == null) {
            return false;
        }
        followedTarget = next;
        class_243 direction = next.method_5829().method_1005().method_1020(method_19538());
        if (direction.method_1027() > 1.0E-6) {
            setVelocity(direction.method_1029().method_1021(speed));
        }
        return true;
    }

    /** Lands: the spell's area impact around the landing point; then the projectile ends. */
    protected void finishFalling() {
        if (method_24921() instanceof class_1309 owner && spellEntry != null) {
            Spell data = spellEntry.comp_349();
            SpellExecution.ImpactContext landing = context.position(method_19538());
            if (data.area_impact != null) {
                SpellImpacts.lookupAndPerformAreaImpact(data.area_impact, spellEntry, owner, null, this,
                        SpellModifiers.extendedImpactsOf(owner, spellEntry).impacts(), landing, false, null);
            }
        }
        method_31472();
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
    }
}
