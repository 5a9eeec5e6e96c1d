package com.selberio.stormcaller.fx;

/** Lightning arc presets. Tuning lives here. */
public enum ArcStyle {
    // life, flicker, coreW, glowW, jag, maxJag, minBranches, maxBranches
    CHAIN(5, 1, 0.035f, 0.16f, 0.08f, 0.35f, 0, 0),
    /**
     * Ordinals travel over the network as the ARC style byte, so add new styles at the end to keep
     * ids stable.
     */
    STRONG(6, 2, 0.06f, 0.28f, 0.10f, 0.50f, 1, 2),
    STRIKE(7, 2, 0.15f, 0.75f, 0.07f, 0.90f, 2, 4);

    public final int lifeTicks;
    public final int flickerTicks;
    public final float coreWidth;     // bright inner bolt
    public final float glowWidth;     // halo around it
    public final float jag;           // bolt displacement
    public final float maxJag;        // jag cap for long arcs
    public final int minBranches;
    public final int maxBranches;

    ArcStyle(int lifeTicks, int flickerTicks, float coreWidth, float glowWidth,
             float jag, float maxJag, int minBranches, int maxBranches) {
        this.lifeTicks = lifeTicks;
        this.flickerTicks = flickerTicks;
        this.coreWidth = coreWidth;
        this.glowWidth = glowWidth;
        this.jag = jag;
        this.maxJag = maxJag;
        this.minBranches = minBranches;
        this.maxBranches = maxBranches;
    }

    /**
     * Any id outside the table, including a negative byte off the wire, falls back to CHAIN
     * instead of throwing.
     */
    public static ArcStyle byId(int id) {
        ArcStyle[] values = values();
        return id >= 0 && id < values.length ? values[id] : CHAIN;
    }
}
