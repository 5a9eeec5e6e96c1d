/*
 * Checks spell tooltips as the client renders them: Stormcaller's custom tokens filled with
 * numbers from config, skills and spell power, and the shock chance line appended to spells that
 * carry one. Before each test, a built-in pack of another mod's spells and a foreign token handler
 * are registered before TestGame.start, so the game loads them. After each test, the game closes
 * and the pack is disabled. The two tooltip helpers either fill tokens in a given text or render a
 * spell's whole description, both against the client world and client player.
 */
package com.selberio.stormcaller.fx.client;

import static org.junit.jupiter.api.Assertions.*;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.TestGame;
import com.selberio.stormcaller.config.StormcallerConfigs;
import com.selberio.stormcaller.item.StormcallerItems;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.ResourcePackActivationType;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.api.spell.tooltip.TooltipTokens;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Spell tooltips as the client shows them: Stormcaller's tokens filled, the shock chance line appended. */
class ShockTooltipsTest {
    /** A pack (test resources) with spells of another mod: zap and taken shock (6.5%), plain does not. */
    private static final class_2960 FOREIGN = Stormcaller.id("test_foreign_spells");
    private static final class_2960 TAKEN = class_2960.method_60655("othermod", "taken");

    private TestGame game;

    @BeforeEach
    void start() {
        ResourceManagerHelper.registerBuiltinResourcePack(FOREIGN, null, class_2561.method_43470("foreign"),
                ResourcePackActivationType.NORMAL);
        ResourceManagerHelper.enablePack(FOREIGN);
        TooltipTokens.registerCustom(TAKEN, args -> "theirs");
        game = TestGame.start();
    }

    @AfterEach
    void close() {
        game.close();
        ResourceManagerHelper.disablePack(FOREIGN);
    }

    private String tooltip(class_2960 id, String description) {
        var entry = SpellRegistry.from(game.client.field_1687).method_55841(id).orElseThrow();
        return TooltipTokens.applyCustom(id, description, entry, game.client.field_1724);
    }

    private String tooltip(String spell) {
        class_2960 id = class_2960.method_12829(spell);
        var entry = SpellRegistry.from(game.client.field_1687).method_55841(id).orElseThrow();
        return TooltipTokens.describe(id, entry, game.client.field_1724).getString();
    }

    @Test
    void tokensAreFilledAndShockSpellsEndWithTheChance() {
        // Unlocking the improved nova raises its stun from the base of 1.5 seconds to the 2.5
        // shown below.
        game.unlock("stormcaller_improved_lightning_nova");
        // No wand is held here, so the damage figures read 0.
        assertEquals("Releases a ball of lightning for 10 seconds. Every 0.5 seconds it zaps up to 3 enemies within 4 "
                + "blocks for 0 damage (5% shock chance); touching it deals 0 (15% shock chance). Cooldown 30 seconds.",
                tooltip("stormcaller:ball_lightning"));
        assertEquals("Each lightning hit stores a charge, up to 5. At full charge the next Lightning Bolt discharges "
                + "with 2 extra ricochets and at least 100% shock chance; its hits do not charge. Charges fade after 15 "
                + "seconds.", tooltip("stormcaller:stored_charge"));
        assertEquals("Calls a bolt that leaves a charged field for 5 seconds with a radius of 2.5 blocks, dealing 0 "
                + "lightning damage each pulse (5% shock chance). Shock chance: 10%", tooltip("stormcaller:charged_ground"));
        assertEquals("Releases a nova around you that stuns every enemy hit for 2.5 seconds. Always shocks.",
                tooltip("stormcaller:lightning_nova"));
        assertEquals("Your lightning hits speed you up, 5% a stage.", tooltip("stormcaller:galvanic_rush"));
        // zap's description is empty, so only the appended line remains, with its leading space.
        assertEquals(" Shock chance: 6.5%", tooltip("othermod:zap"));
        assertNull(TooltipTokens.customFor(class_2960.method_60655("othermod", "plain")));
        // taken keeps its own handler's text, and no shock line is added despite its 6.5% chance.
        assertEquals("theirs", tooltip("othermod:taken"));
    }

    @Test
    void damageFollowsTheSpellPowerOfTheHeldWand() {
        game.player.setMainHandStack(new class_1799(StormcallerItems.wandLightning.item()));
        // One tick lets the held wand's spell power reach the player before the token is filled.
        game.tick(1);
        assertEquals("1.2", tooltip(Stormcaller.id("ball_lightning"), "{ball_zap_damage}"));
    }

    @Test
    void tokenBranches() {
        // Single percent signs in the text: the line uses one too.
        assertEquals("50% more. Shock chance: 5%", tooltip(Stormcaller.id("spark"), "50% more."));
        // Sums over the modifiers; without modifiers or a _field counterpart the token stays.
        assertEquals("+2 {ricochet_range_add} {field_damage}",
                tooltip(Stormcaller.id("weapon_lightning_jump"), "+{ricochet_range_add} ")
                        + tooltip(Stormcaller.id("ball_lightning"), "{ricochet_range_add} {field_damage}"));
        assertEquals("1.5 6 3", tooltip(Stormcaller.id("ball_lightning"),
                "{static_rain_duration} {conductor_cooldown} {ball_staff_max}"));
        // Without a player, the nova stun is the configured base.
        var nova = SpellRegistry.from(game.client.field_1687).method_55841(Stormcaller.id("lightning_nova")).orElseThrow();
        assertEquals("1.5 Always shocks.", TooltipTokens.applyCustom(nova.method_40237().method_29177(), "{nova_stun}", nova, null));
        // The discharge note follows the server's config.
        StormcallerConfigs.applyRemote("{\"stored_charge\": {\"discharge_hits_charge\": true, \"max_charges\": 7}}");
        assertEquals("7.", tooltip(Stormcaller.id("stored_charge"), "{charge_max}{charge_discharge_note}."));
    }
}
