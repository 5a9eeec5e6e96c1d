// Stand-in for Minecraft's TradeOffer (intermediary class_1914): what a merchant takes and gives, with its use limits.
package net.minecraft;

public class class_1914 {
    private final class_1799 firstBuyItem;
    private final class_1799 secondBuyItem;
    private final class_1799 sellItem;
    private final int maxUses;
    private final int merchantExperience;
    private final float priceMultiplier;

    public class_1914(class_1799 firstBuyItem, class_1799 sellItem, int maxUses, int merchantExperience, float priceMultiplier) {
        this(firstBuyItem, class_1799.field_8037, sellItem, maxUses, merchantExperience, priceMultiplier);
    }

    public class_1914(class_1799 firstBuyItem, class_1799 secondBuyItem, class_1799 sellItem, int maxUses,
                      int merchantExperience, float priceMultiplier) {
        this.firstBuyItem = firstBuyItem;
        this.secondBuyItem = secondBuyItem;
        this.sellItem = sellItem;
        this.maxUses = maxUses;
        this.merchantExperience = merchantExperience;
        this.priceMultiplier = priceMultiplier;
    }

    public class_1799 getSellItem() {
        return sellItem;
    }

    @Override
    public String toString() {
        return "TradeOffer[" + firstBuyItem + (secondBuyItem.method_7960() ? "" : " + " + secondBuyItem)
                + " -> " + sellItem + ", max uses " + maxUses + ", xp " + merchantExperience + "]";
    }
}
