package com.selberio.stormcaller.compat;

import com.selberio.stormcaller.config.StormcallerConfig;
import com.selberio.stormcaller.item.StormcallerItems;
import com.selberio.stormcaller.platform.Services;

import java.util.function.Supplier;

import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1914;
import net.minecraft.class_2960;
import net.minecraft.class_3853;
import net.minecraft.class_5819;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

/** Adds Stormcaller trades to the Wizards mod's wizard merchant. Every offer is
 *  gated by {@link StormcallerConfig#get} when the trade is generated. */
public final class WizardMerchantTrades {

    private static final class_2960 WIZARD_MERCHANT =
            class_2960.method_60655("wizards", "wizard_merchant");
    private static final class_2960 LIGHTNING_RUNE =
            class_2960.method_60655("runes", "lightning_stone");

    private WizardMerchantTrades() {}

    public static void register() {
        // The rune offer yields nothing when no installed mod provides the rune.
        add(1, () -> runeItem() == null ? null : new class_3853.class_4165(runeItem(), 2, 8, 128, 3, 0.1F));
        add(2, () -> new class_3853.class_4165(StormcallerItems.wandLightning.item(), 18, 1, 12, 18));
        add(5, () -> new class_3853.class_4163(StormcallerItems.staffLightning.item(), 40, 3, 30, 0f));
    }

    private static void add(int level, Supplier<class_3853.class_1652> listing) {
        // Each listing is wrapped so the config toggle and the supplier are read when a trade is
        // generated, not at registration, so a config change reaches later offers without
        // registering again.
        Services.EVENTS.addVillagerTrade(WIZARD_MERCHANT, level, new Switched(listing));
    }

    /** null when no installed mod provides the rune. */
    private static @Nullable class_1792 runeItem() {
        class_1792 item = class_7923.field_41178.method_10223(LIGHTNING_RUNE);
        // field_8162 stands for an id no installed mod provides, so it is mapped to null.
        return item == class_1802.field_8162 ? null : item;
    }

    /** Gates each offer by its config toggle and builds the real listing at trade time. */
    private record Switched(Supplier<class_3853.class_1652> listing) implements class_3853.class_1652 {
        @Override
        public @Nullable class_1914 method_7246(class_1297 trader, class_5819 random) {
            // A disabled toggle yields no offer, and the supplier is not called.
            if (!StormcallerConfig.get(StormcallerConfig.TRADES_WIZARD_MERCHANT)) return null;
            class_3853.class_1652 real = listing.get();
            // A supplier may return null, as the rune one does without the rune; that also yields
            // no offer.
            return real == null ? null : real.method_7246(trader, random);
        }
    }
}
