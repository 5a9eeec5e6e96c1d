// Stand-in for Spell Engine's SpellTarget: how a spell picks its targets (focus mode) and what it intends.
package net.spell_engine.internals.target;

public final class SpellTarget {
    private SpellTarget() {
    }

    public enum FocusMode { DIRECT, AREA }

    public enum Intent { HARMFUL, HELPFUL }
}
