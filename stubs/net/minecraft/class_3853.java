// Stand-in for Minecraft's TradeOffers (intermediary class_3853): the trade factory interface and the two factories the code uses.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public final class class_3853 {
    private class_3853() {
    }

    /** TradeOffers.Factory */
    public interface class_1652 {
        /** create: the offer, or null for none. */
        @Nullable
        class_1914 method_7246(class_1297 entity, class_5819 random);
    }

    /** SellItemFactory: sells count items for price emeralds. */
    public static class class_4165 implements class_1652 {
        private final class_1799 sell;
        private final int price;
        private final int maxUses;
        private final int experience;
        private final float multiplier;

        public class_4165(class_1792 item, int price, int count, int maxUses, int experience) {
            this(item, price, count, maxUses, experience, 0.05F);
        }

        public class_4165(class_1792 item, int price, int count, int maxUses, int experience, float multiplier) {
            this.sell = new class_1799(item, count);
            this.price = price;
            this.maxUses = maxUses;
            this.experience = experience;
            this.multiplier = multiplier;
        }

        @Override
        public class_1914 method_7246(class_1297 entity, class_5819 random) {
            return new class_1914(new class_1799(class_1802.EMERALD, price), sell.copy(), maxUses, experience, multiplier);
        }
    }

    /**
     * SellEnchantedToolFactory: sells one enchanted copy of the item for basePrice emeralds. Enchantments are not
     * modelled by the stand-in; the sold stack carries the enchantment glint.
     */
    public static class class_4163 implements class_1652 {
        private final class_1799 tool;
        private final int basePrice;
        private final int maxUses;
        private final int experience;
        private final float multiplier;

        public class_4163(class_1792 item, int basePrice, int maxUses, int experience, float multiplier) {
            this.tool = new class_1799(item);
            this.basePrice = basePrice;
            this.maxUses = maxUses;
            this.experience = experience;
            this.multiplier = multiplier;
        }

        @Override
        public class_1914 method_7246(class_1297 entity, class_5819 random) {
            class_1799 sold = tool.copy();
            sold.set(class_9334.ENCHANTMENT_GLINT_OVERRIDE, true);
            // Price stays basePrice and random is ignored; the game adds a random enchantment
            // level to the price, capped at 64 emeralds.
            return new class_1914(new class_1799(class_1802.EMERALD, basePrice), sold, maxUses, experience, multiplier);
        }
    }
}
