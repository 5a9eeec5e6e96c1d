/*
 * Checks that MaxTargets.of reads its count from the first CUSTOM impact handler of the form
 * stormcaller:max_targets/N, using bare spells whose impacts carry only handler strings.
 */
package com.selberio.stormcaller.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import net.spell_engine.api.spell.Spell;
import org.junit.jupiter.api.Test;

class MaxTargetsTest {
    /**
     * Adds one CUSTOM impact per handler, in the order given, so the test controls which marker
     * comes first; with no handlers the impacts list is empty but not null.
     */
    static Spell spell(String... handlers) {
        Spell spell = new Spell();
        spell.impacts = new ArrayList<>();
        for (String handler : handlers) {
            Spell.Impact impact = new Spell.Impact();
            impact.action = new Spell.Impact.Action();
            impact.action.type = Spell.Impact.Action.Type.CUSTOM;
            impact.action.custom = new Spell.Impact.Action.Custom();
            impact.action.custom.handler = handler;
            spell.impacts.add(impact);
        }
        return spell;
    }

    @Test
    void ofReadsTheFirstMarker() {
        // The shock handler is skipped, the padded ' 3 ' still reads as 3, and the later 7 is
        // ignored; a negative count, an unparsable first marker (even with a valid one after it),
        // no marker and a null spell all give 0.
        assertEquals(3, MaxTargets.of(spell("stormcaller:shock/10", "stormcaller:max_targets/ 3 ", "stormcaller:max_targets/7")));
        assertEquals(0, MaxTargets.of(spell("stormcaller:max_targets/-2")));
        assertEquals(0, MaxTargets.of(spell("stormcaller:max_targets/three", "stormcaller:max_targets/5")));
        assertEquals(0, MaxTargets.of(spell("stormcaller:rolling_thunder")));
        assertEquals(0, MaxTargets.of((Spell) null));
    }
}
