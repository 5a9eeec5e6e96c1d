// Stand-in for Spell Power's mod initializer: registers the schools' and mechanics' attributes and damage types at start-up.
package net.spell_power;

import net.fabricmc.api.ModInitializer;
import net.spell_power.api.SpellPowerMechanics;
import net.spell_power.api.SpellSchools;

public class StandInMod implements ModInitializer {
    @Override
    public void onInitialize() {
        // Loading the holders registers their attributes and damage types.
        SpellSchools.all();
        SpellPowerMechanics.CRITICAL_CHANCE.hashCode();
    }
}
