package com.selberio.stormcaller.fx.client;

import com.selberio.stormcaller.Stormcaller;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side trail profiles for flying spell projectiles: a jagged lightning trail with a bright
 * head glow. Spells without a profile keep their normal particle trail.
 */
public final class ProjectileTrails {
    /**
     * Keyed by spell id. Spells without an entry get null from get().
     */
    private static final Map<class_2960, Trail> TRAILS = new HashMap<>();

    private ProjectileTrails() {
    }

    /**
     * @param length     trail length in blocks
     * @param coreWidth  thin white core of the trail
     * @param glowWidth  wide soft aura around it
     * @param jag        lateral zigzag in relation to the length
     * @param headGlow   head radius as a factor of the width
     */
    public record Trail(float length, float coreWidth, float glowWidth, float jag, float headGlow) {
    }

    /**
     * Registering the same id again replaces the earlier trail.
     */
    public static void register(class_2960 spellId, Trail trail) {
        TRAILS.put(spellId, trail);
    }

    @Nullable
    static Trail get(class_2960 spellId) {
        return TRAILS.get(spellId);
    }

    static boolean isEmpty() {
        return TRAILS.isEmpty();
    }

    /** Default trails for the bolt spells, scaled to their sizes. */
    static void registerDefaults() {
        register(Stormcaller.id("spark"), new Trail(0.9F, 0.030F, 0.15F, 0.12F, 0.22F));
        register(Stormcaller.id("lightning_bolt"), new Trail(2.6F, 0.055F, 0.28F, 0.09F, 0.35F));
        register(Stormcaller.id("chain_lightning"), new Trail(1.8F, 0.045F, 0.24F, 0.11F, 0.30F));
        register(Stormcaller.id("lightning_strike"), new Trail(6.0F, 0.080F, 0.40F, 0.07F, 0.45F));
        register(Stormcaller.id("skyfall"), new Trail(5.0F, 0.070F, 0.35F, 0.07F, 0.40F));
    }
}
