package com.selberio.stormcaller.entity;

import com.selberio.stormcaller.fx.StormcallerFx;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.spell_engine.entity.SummonedEntity;

/**
 * The storm elemental. Gameplay comes from {@link SummonedEntity}; this class adds
 * its spawn, cast and vanish FX around the core at {@link #CORE_HEIGHT}.
 */
public class StormElementalEntity extends SummonedEntity {
    /** The core's height in blocks above the feet at scale 1.0; scaled with {@code method_55693()}. */
    public static final double CORE_HEIGHT = 1.3;

    /** NBT key for the one-time spawn-burst flag. */
    private static final String SPAWN_FX_KEY = "StormcallerSpawnFx";

    /** One-time spawn burst already sent (NBT-persisted server-side, so relog stays quiet). */
    private boolean spawnFxDone;

    /** Vanish burst already sent for this instance (guards despawn vs death double-fire). */
    private boolean vanishFxDone;

    /** Client-side animation state. */
    public float clientCast;
    public float clientCastPrev;
    public float clientCoreBoost;
    public float clientCoreBoostPrev;
    public int clientDespawnStart = -1;
    public boolean clientReleaseSeen;

    public StormElementalEntity(class_1299<? extends StormElementalEntity> type, class_1937 level) {
        super(type, level);
    }

    /** The core in world space, relative to the feet and scaled with the entity. */
    public class_243 corePosition() {
        // Scales with the entity: at scale 2 the core sits 2.6 blocks above the feet.
        return this.method_19538().method_1031(0, CORE_HEIGHT * method_55693(), 0);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_31481() || !(this.method_37908() instanceof class_3218 server)) {
            return;
        }
        // One-time spawn burst once the behaviour is set.
        if (!spawnFxDone && behaviour != null) {
            spawnFxDone = true;
            StormcallerFx.strike(server, this.method_19538(), 14f);
            StormcallerFx.flash(server, corePosition(), 1.2f);
            StormcallerFx.ring(server, this.method_19538().method_1031(0, 0.15, 0), 1.8f);
        }
        // Despawning lasts several updates, and vanish's own flag keeps the burst to one.
        if (isDespawning()) {
            vanish(server);
        }
    }

    @Override
    public void onSpellReleased(int variant, int durationTicks) {
        super.onSpellReleased(variant, durationTicks);
        if (method_37908() instanceof class_3218 server) {
            StormcallerFx.flash(server, corePosition(), 0.9f);
        }
    }

    @Override
    public void method_6078(class_1282 source) {
        // Death and despawn can both reach vanish. vanishFxDone is not saved, so it guards only
        // this instance.
        super.method_6078(source);
        if (method_37908() instanceof class_3218 server) {
            vanish(server);
        }
    }

    private void vanish(class_3218 server) {
        if (vanishFxDone) {
            return;
        }
        vanishFxDone = true;
        StormcallerFx.flash(server, corePosition(), 1.6f);
        StormcallerFx.impact(server, corePosition(), 1.4f, 5);
    }

    protected void method_5712(class_2338 pos, class_2680 state) { /* no step sounds */ }

    // ── NBT: persist the one-time spawn-burst flag ──

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10556(SPAWN_FX_KEY, spawnFxDone);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        spawnFxDone = nbt.method_10577(SPAWN_FX_KEY);
    }
}
