// Stand-in for Spell Engine's SpellCast: the stages of a cast.
package net.spell_engine.internals.casting;

public final class SpellCast {
    private SpellCast() {
    }

    public enum Action { START, RELEASE }
}
