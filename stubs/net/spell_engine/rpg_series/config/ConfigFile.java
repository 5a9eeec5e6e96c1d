// Stand-in for Spell Engine's RPG-series ConfigFile: the shapes of the equipment and effects config files.
package net.spell_engine.rpg_series.config;

import java.util.LinkedHashMap;

import net.spell_engine.rpg_series.item.Weapon;

public final class ConfigFile {
    private ConfigFile() {
    }

    /** Weapons and armor sets, each by its item (set) name. */
    public static class Equipment {
        public LinkedHashMap<String, Weapon.Config> weapons = new LinkedHashMap<>();
        public LinkedHashMap<String, ArmorSetConfig> armor_sets = new LinkedHashMap<>();
    }

    /** Status effects by effect id. */
    public static class Effects {
        public LinkedHashMap<String, EffectConfig> effects = new LinkedHashMap<>();
    }
}
