// Stand-in for Spell Engine's SpellCloud: a lingering area of a spell that pulses its impacts on the entities inside it.
package net.spell_engine.entity;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.SpellModifiers;
import net.spell_engine.internals.impact.SpellImpacts;

import org.jetbrains.annotations.Nullable;

/**
 * Lives {@code time_to_live_seconds}, then despawns for {@link #DESPAWN_TICKS} ticks and is removed. From
 * {@code delay_ticks} on, every {@code impact_tick_interval} ticks it performs the spell's impacts on the
 * entities within its radius through {@code SpellImpacts.lookupAndPerformAreaImpact} (this cloud being the
 * area source, the impact position its own position). Its width is twice its radius.
 */
public class SpellCloud extends class_1297 {
    public static final class_1299<SpellCloud> TYPE = class_2378.method_10230(class_7923.field_41177,
            class_2960.method_60655("spell_engine", "spell_cloud"),
            class_1299.class_1300.<SpellCloud>method_5903(SpellCloud::new, class_1311.field_17715)
                    .method_17687(6.0F, 0.5F).method_5905("spell_cloud"));

    public static final int DESPAWN_TICKS = 10;

    @Nullable private class_1309 owner;
    @Nullable private UUID ownerId;
    @Nullable private class_6880<Spell> spellEntry;
    @Nullable private Spell.Delivery.Cloud cloud;
    private SpellExecution.ImpactContext context = new SpellExecution.ImpactContext();
    private float radius = -1;
    private int timeToLive = 160;
    private int delay;
    private int interval = 10;

    public SpellCloud(class_1299<? extends SpellCloud> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    /** Done by CloudPlacer before the cloud joins the world. */
    public void setup(class_1309 owner, class_6880<Spell> spell, Spell.Delivery.Cloud cloud, float radius,
                      SpellExecution.ImpactContext context) {
        this.owner = owner;
        this.ownerId = owner.method_5667();
        this.spellEntry = spell;
        this.cloud = cloud;
        this.radius = radius;
        this.context = context;
        this.timeToLive = Math.max(1, Math.round(cloud.time_to_live_seconds * 20));
        this.delay = Math.max(0, cloud.delay_ticks);
        this.interval = Math.max(1, cloud.impact_tick_interval);
        method_18382();
    }

    @Override
    protected float[] getDimensions() {
        if (radius <= 0) {
            return super.getDimensions();
        }
        return new float[] {radius * 2, super.getDimensions()[1]};
    }

    public float getRadius() {
        return radius > 0 ? radius : method_17681() / 2;
    }

    public boolean isDespawning() {
        return field_6012 > timeToLive;
    }

    /** Pulsing: past its delay and not despawning. */
    public boolean isActive() {
        return field_6012 >= delay && !isDespawning();
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_31481() || method_37908().method_8608()) {
            return;
        }
        if (field_6012 > timeToLive + DESPAWN_TICKS || spellEntry == null) {
            method_31472();
            return;
        }
        if (owner == null || owner.method_31481() || !owner.method_5805()) {
            method_31472();
            return;
        }
        if (isActive() && (field_6012 - delay) % interval == 0) {
            pulse();
        }
    }

    /** One pulse: the spell's impacts on what the cloud holds. */
    protected void pulse() {
        Spell.Target.Area area = cloud != null && cloud.volume != null ? cloud.volume.area : null;
        SpellImpacts.lookupAndPerformAreaImpact(new Spell.AreaImpact(getRadius(), area), spellEntry, owner, null,
                this, SpellModifiers.extendedImpactsOf(owner, spellEntry).impacts(),
                context.position(method_19538()), false, null);
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.putInt("TimeToLive", timeToLive);
        nbt.putDouble("Radius", radius);
        if (ownerId != null) {
            nbt.method_10582("Owner", ownerId.toString());
        }
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        timeToLive = nbt.getInt("TimeToLive");
        radius = (float) nbt.getDouble("Radius");
        if (nbt.method_10545("Owner")) {
            ownerId = UUID.fromString(nbt.method_10558("Owner"));
        }
    }
}
