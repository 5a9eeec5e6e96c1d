/*
 * Runs the loader-independent common setup in a fixed sequence. It loads the config, then
 * registers the registry objects and queues registry callbacks through the platform service. Next
 * it hooks the wizards compat and wires networking, effects and spell mechanics. It turns on the
 * skill tree integration only when SkillTab.enabled() is true, then logs a summary. MODID and
 * LOGGER are shared by the rest of the mod.
 */
package com.selberio.stormcaller;

import com.selberio.stormcaller.attribute.StormcallerAttributes;
import com.selberio.stormcaller.compat.WizardMerchantTrades;
import com.selberio.stormcaller.compat.WizardsTierOne;
import com.selberio.stormcaller.compat.skilltree.ClassLockPayload;
import com.selberio.stormcaller.compat.skilltree.SkillTab;
import com.selberio.stormcaller.compat.skilltree.SkillTreeCompat;
import com.selberio.stormcaller.compat.skilltree.SkillTreePack;
import com.selberio.stormcaller.compat.slots.SlotCompat;
import com.selberio.stormcaller.config.StormcallerConfigs;
import com.selberio.stormcaller.entity.StormcallerEntities;
import com.selberio.stormcaller.fx.FxSpellHooks;
import com.selberio.stormcaller.fx.StormcallerFx;
import com.selberio.stormcaller.item.StormcallerItems;
import com.selberio.stormcaller.platform.Services;
import com.selberio.stormcaller.shock.ShockHandler;
import com.selberio.stormcaller.shock.StormcallerEffects;
import com.selberio.stormcaller.spell.NearestTarget;
import com.selberio.stormcaller.spell.SkillMechanics;
import com.selberio.stormcaller.spell.StaticShield;
import com.selberio.stormcaller.spell.StoredCharge;
import com.selberio.stormcaller.trinket.BallLightning;
import com.selberio.stormcaller.trinket.StormcallerTrinkets;
import com.mojang.logging.LogUtils;

import net.minecraft.class_2960;
import net.minecraft.class_7924;

import org.slf4j.Logger;

/**
 * Loader-independent setup. The loader entrypoints simply call {@link #init()}.
 */
public final class Stormcaller {
    /**
     * Namespace for every id built by id(String), including texture paths, so changing it moves
     * all registered ids and resource locations.
     */
    public static final String MODID = "stormcaller";
    public static final Logger LOGGER = LogUtils.getLogger();

    private Stormcaller() {
    }

    /**
     * Meant to be called once from each loader's common entrypoint; a second call would repeat
     * every registration below.
     */
    public static void init() {
        // config first
        StormcallerConfigs.init();

        // registry objects
        StormcallerAttributes.register();
        StormcallerEffects.register();
        StormcallerItems.init();
        StormcallerTrinkets.init();

        // Callbacks are keyed by registry. The effect registry below gets two callbacks, one
        // from StaticShield and one from StormcallerTrinkets.
        Services.REGISTRY.onRegister(class_7924.field_44688, StormcallerItems::registerTab);
        Services.REGISTRY.onRegister(class_7924.field_41197, StormcallerItems::registerItems);
        Services.REGISTRY.onRegister(class_7924.field_41208, StaticShield::registerEffects);
        Services.REGISTRY.onRegister(class_7924.field_41208, StormcallerTrinkets::registerEffects);
        Services.REGISTRY.onRegister(class_7924.field_41266, StormcallerEntities::registerEntities);

        StaticShield.init();

        // wizards compat
        Services.EVENTS.onItemAttributeModifiers(WizardsTierOne::modify);
        WizardMerchantTrades.register();

        // wiring
        ShockHandler.register();
        StormcallerFx.registerPayloads();
        ClassLockPayload.register();
        FxSpellHooks.register();
        NearestTarget.init();
        BallLightning.init();
        StoredCharge.init();
        SkillMechanics.init();

        // The client setup checks the same SkillTab.enabled() switch, so the common and client
        // skill tree parts turn on or off together.
        if (SkillTab.enabled()) {
            SkillTreePack.register();
            SkillTreeCompat.init();
        }

        // Logs the platform's mod version, whether the slot integration is on, and whether the
        // skill tab is on; when the slot integration is off, the message names the mod it needs.
        LOGGER.info("Stormcaller {} loaded (rings, amulets and relics: {}, skill tab: {})",
                Services.PLATFORM.modVersion(),
                SlotCompat.isLoaded() ? "on" : "off, needs " + SlotCompat.modName(),
                SkillTab.enabled() ? "on" : "off, needs Skill Tree");
    }

    /**
     * Builds an id in this mod's namespace, e.g. id("shock_chance") gives
     * stormcaller:shock_chance.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MODID, path);
    }
}
