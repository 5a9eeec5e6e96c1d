// Stand-in for Fabric API's TradeOfferHelper: villager trade factories added per profession and level.
package net.fabricmc.fabric.api.object.builder.v1.trade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_1914;
import net.minecraft.class_3852;
import net.minecraft.class_3853;
import net.minecraft.class_5819;

public final class TradeOfferHelper {
    private static final Map<class_3852, Map<Integer, List<class_3853.class_1652>>> OFFERS = new HashMap<>();

    private TradeOfferHelper() {
    }

    /** The consumer adds factories to the list of this profession at this level (1 novice .. 5 master). */
    public static synchronized void registerVillagerOffers(class_3852 profession, int level,
            Consumer<List<class_3853.class_1652>> factories) {
        List<class_3853.class_1652> added = new ArrayList<>();
        factories.accept(added);
        // Unlike Fabric API, which adds the factories to the game's own trade table for the
        // profession, this stub keeps them in its own map, seen only through getOffers and
        // rollOffers.
        OFFERS.computeIfAbsent(profession, p -> new HashMap<>())
                .computeIfAbsent(level, l -> new ArrayList<>())
                .addAll(added);
    }

    /** Host: the factories a villager of this profession rolls its offers from at this level. */
    public static synchronized List<class_3853.class_1652> getOffers(class_3852 profession, int level) {
        return List.copyOf(OFFERS.getOrDefault(profession, Map.of()).getOrDefault(level, List.of()));
    }

    /** Host: rolls a villager's offers at this level from those factories, each deciding now; null offers are dropped. */
    public static List<class_1914> rollOffers(class_3852 profession, int level, class_1297 trader, class_5819 random) {
        List<class_1914> offers = new ArrayList<>();
        for (class_3853.class_1652 factory : getOffers(profession, level)) {
            class_1914 offer = factory.method_7246(trader, random);
            if (offer != null) {
                offers.add(offer);
            }
        }
        return offers;
    }
}
