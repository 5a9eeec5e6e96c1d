/*
 * Renders a world with a storm cloud and a storm elemental and checks their puff quads. It covers
 * which renderers are bound, the light before any arc, a higher red total after an arc, and change
 * from one tick to the next. A second test checks the armor renderers of four robe sets, that
 * register skips a set whose field is null, and the optional built-in pack.
 */
package com.selberio.stormcaller.client;

import static org.junit.jupiter.api.Assertions.*;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.TestGame;
import com.selberio.stormcaller.entity.StormCloudEntity;
import com.selberio.stormcaller.entity.StormcallerEntities;
import com.selberio.stormcaller.fx.ArcStyle;
import com.selberio.stormcaller.fx.StormcallerFx;
import com.selberio.stormcaller.item.StormcallerItems;

import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.ResourcePackActivationType;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4597;
import net.minecraft.class_6344;
import net.minecraft.class_7923;
import net.rpg_foundation.armor_api.client.ArmorRenderers;
import net.rpg_foundation.armor_api.client.GeoArmorRenderer;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.container.SpellContainerHelper;
import net.spell_engine.rpg_series.item.Armor;
import org.junit.jupiter.api.Test;

/** Storm cloud and storm elemental puffs, the empty renderers and the robes' armor renderers. */
class StormRenderersTest {
    /**
     * Collects every vertex of every batch drawn on PuffQuads.TYPE, in frame order.
     */
    static List<class_4597.Vertex> puffs(class_310.Frame frame) {
        return frame.batches().stream().filter(b -> b.layer().equals(PuffQuads.TYPE))
                .flatMap(b -> b.vertices().stream()).toList();
    }

    /**
     * Sums the red of all vertices, so at equal vertex counts a larger total means a brighter
     * frame.
     */
    static int red(List<class_4597.Vertex> vertices) {
        return vertices.stream().mapToInt(class_4597.Vertex::red).sum();
    }

    @Test
    void cloudAndElementalDrawMovingPlainlyShadedPuffsLitByArcs() {
        try (TestGame game = TestGame.start()) {
            // The zombie serves only as the target both spells are released at.
            var zombie = game.spawn(class_1299.ZOMBIE, 0.5, 64, 10);
            SpellContainerHelper.grant(game.player, Stormcaller.id("thunderstorm"));
            SpellContainerHelper.grant(game.player, Stormcaller.id("storm_elemental"));
            SpellExecution.release(game.player, Stormcaller.id("thunderstorm"), zombie);
            SpellExecution.release(game.player, Stormcaller.id("storm_elemental"), zombie);
            // Twenty ticks pass so the summoned entities are present before the frame is rendered.
            game.tick(20);
            class_310.Frame before = game.client.renderFrame(0f);
            assertTrue(before.entities().containsAll(List.of("EntityType[stormcaller:storm_cloud] -> StormCloudRenderer",
                    "EntityType[stormcaller:storm_elemental] -> StormElementalRenderer")));
            // The light check below assumes no shader pack is in use.
            assertFalse(ShaderCompat.shaderPackInUse());
            assertTrue(puffs(before).stream().allMatch(v -> v.light() == 0xF000F0));
            // an arc starting inside the cloud lights up its puffs
            StormCloudEntity cloud = (StormCloudEntity) game.server.getOverworld().getEntities().stream()
                    .filter(e -> e instanceof StormCloudEntity).findFirst().orElseThrow();
            // This point is half a block above cloudBase over the cloud's position; the arc runs
            // two blocks along x from there.
            class_243 inside = cloud.method_19538().method_1031(0, cloud.cloudBase() + 0.5, 0);
            StormcallerFx.arc(game.server.getOverworld(), inside, inside.method_1031(2, 0, 0), ArcStyle.CHAIN);
            List<class_4597.Vertex> lit = puffs(game.client.renderFrame(0f));
            // The vertex count is the same, so a higher red total comes from lighting, not from
            // extra quads.
            assertEquals(puffs(before).size(), lit.size());
            assertTrue(red(lit) > red(puffs(before)));
            // over the ticks the puffs spin, wobble and breathe
            game.tick(1);
            // After one more tick, the puffs must differ from the frame taken before the arc.
            assertFalse(puffs(before).equals(puffs(game.client.renderFrame(0f))));
            var renderers = game.client.entityRenderDispatcher().renderers();
            assertInstanceOf(class_6344.class, renderers.get(StormcallerEntities.STATIC_FIELD));
            assertInstanceOf(class_6344.class, renderers.get(StormcallerEntities.BALL_LIGHTNING));
        }
    }

    @Test
    void fourRobeSetsGetGlowingGeoRenderersAMissingSetIsSkippedAndTheOriginalPackIsOptional() {
        // Only boot runs here; no server is started.
        TestGame.boot();
        Map<class_1792, GeoArmorRenderer> registered = ArmorRenderers.registered();
        List<Armor.Set<?>> sets = List.of(StormcallerItems.lightningRobe, StormcallerItems.netheriteLightningRobe,
                StormcallerItems.fulguriteRobe, StormcallerItems.stormweaveRobe);
        for (Armor.Set<?> set : sets) {
            // The head's item path without _head names the model and texture; for example, a path
            // x_head gives geo/x.geo.json and textures/armor/x.png.
            String name = class_7923.field_41178.method_10221(set.head.method_8389()).method_12832().replace("_head", "");
            for (var piece : List.of(set.head, set.chest, set.legs, set.feet)) {
                GeoArmorRenderer renderer = registered.get(piece.method_8389());
                assertTrue(renderer.glows());
                assertEquals(Stormcaller.id("geo/" + name + ".geo.json"), renderer.model());
                assertEquals(Stormcaller.id("textures/armor/" + name + ".png"), renderer.texture());
            }
        }
        Armor.Set<?> fulgurite = StormcallerItems.fulguriteRobe;
        // Removing the four fulgurite pieces and nulling the field makes register run with that
        // set missing. It must add nothing back for that set, leaving all minus 4.
        int all = registered.size();
        List.of(fulgurite.head, fulgurite.chest, fulgurite.legs, fulgurite.feet)
                .forEach(piece -> registered.remove(piece.method_8389()));
        StormcallerItems.fulguriteRobe = null;
        // The finally block restores the field and registers again, so the shared map is whole for
        // later tests.
        try {
            StormcallerArmorRenderers.register();
            assertEquals(all - 4, registered.size());
        } finally {
            StormcallerItems.fulguriteRobe = fulgurite;
            StormcallerArmorRenderers.register();
        }
        var pack = ResourceManagerHelper.builtinPacks().stream()
                .filter(p -> p.id().equals(Stormcaller.id("stormcaller_original_armor"))).findFirst().orElseThrow();
        // The pack is listed as a built-in with NORMAL activation but is not enabled.
        assertEquals(ResourcePackActivationType.NORMAL, pack.activation());
        assertFalse(pack.enabled());
    }
}
