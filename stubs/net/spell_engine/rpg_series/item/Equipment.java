// Stand-in for Spell Engine's RPG-series Equipment: equipment tiers and loot properties.
package net.spell_engine.rpg_series.item;

public final class Equipment {
    private Equipment() {
    }

    public enum Tier {
        TIER_0(0), TIER_1(1), TIER_2(2), TIER_3(3), TIER_4(4), TIER_5(5);

        public final int number;

        Tier(int number) {
            this.number = number;
        }
    }

    /** Which loot tier an item may appear in. */
    public record LootProperties(int tier) {
        public static LootProperties of(int tier) {
            return new LootProperties(tier);
        }
    }
}
