/*
 * Groups the client setup into three static steps for loader entrypoints. init covers the config
 * sync, the armor resource pack, shock tooltips, effects, the shield aura and the class lock, plus
 * the skill tree client when SkillTab.enabled() is true. setup registers the armor renderers, and
 * setupMainThread registers the shock aura.
 */
package com.selberio.stormcaller;

import com.selberio.stormcaller.client.ConfigClient;
import com.selberio.stormcaller.client.OriginalArmorPack;
import com.selberio.stormcaller.client.StormcallerArmorRenderers;
import com.selberio.stormcaller.compat.skilltree.SkillTab;
import com.selberio.stormcaller.compat.skilltree.client.ClassLockClient;
import com.selberio.stormcaller.compat.skilltree.client.SkillTreeClient;
import com.selberio.stormcaller.fx.client.FxClient;
import com.selberio.stormcaller.fx.client.ShieldAura;
import com.selberio.stormcaller.fx.client.ShockAura;
import com.selberio.stormcaller.fx.client.ShockTooltips;

/**
 * Loader-independent client setup, called from the loader entrypoints.
 */
public final class StormcallerClient {
    private StormcallerClient() {
    }

    public static void init() {
        ConfigClient.init();
        OriginalArmorPack.register();
        ShockTooltips.register();

        FxClient.init();
        ShieldAura.register();

        ClassLockClient.init();
        if (SkillTab.enabled()) {
            SkillTreeClient.init();
        }
    }

    public static void setup() {
        StormcallerArmorRenderers.register();
    }

    public static void setupMainThread() {
        ShockAura.register();
    }
}
