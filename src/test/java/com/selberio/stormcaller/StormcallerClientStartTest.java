/*
 * Takes one started game through a client join, an effect on the player and a rendered frame. It
 * checks the client config file, the first payload after joining, the Stored Charge count in the
 * HUD, and that a skill-tree mixin was merged.
 */
package com.selberio.stormcaller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.stormcaller.config.ServerConfigPayload;
import com.selberio.stormcaller.shock.StormcallerEffects;

import java.nio.file.Files;
import java.util.Arrays;

import net.minecraft.class_1293;
import net.minecraft.class_310;
import net.puffish.skillsmod.client.data.ClientCategoryData;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/** Issue 7: the client entrypoint runs, writes client.json, takes the config payload and records a frame. */
class StormcallerClientStartTest {

    @Test
    void clientStartsReceivesAndRendersWithItsMixins() throws Exception {
        try (TestGame game = TestGame.start()) {
            String file = Files.readString(game.server.getGameDir().resolve("config/stormcaller/client.json"));
            // The written file must open with the comment member at a two-space indent.
            assertTrue(file.startsWith("{\n  \"_comment\""), file);
            // Only payloads after this index count, which skips the payload from the join that
            // TestGame.start already made.
            int before = game.client.receivedPayloads.size();
            game.client.joinIntegrated(game.server, game.player);
            assertInstanceOf(ServerConfigPayload.class, game.client.receivedPayloads.get(before));

            // The HUD's effect icons go through GuiEffectIconMixin: Stored Charge shows its count.
            game.player.method_6092(new class_1293(StormcallerEffects.STORED_CHARGE, 100, 2));
            game.tick(1);
            class_310.Frame frame = game.client.renderFrame(1.0F);
            assertEquals(frame, game.client.frames.get(game.client.frames.size() - 1));
            assertTrue(frame.hud().stream().anyMatch(d -> d.kind().equals("text") && d.what().equals("3")), frame::describe);
            // A ClientCategoryData method carrying a MixinMerged annotation whose mixin name ends
            // in ClientCategoryDataMixin shows that mixin was applied.
            assertTrue(Arrays.stream(ClientCategoryData.class.getDeclaredMethods())
                    .map(m -> m.getAnnotation(MixinMerged.class))
                    .anyMatch(a -> a != null && a.mixin().endsWith(".ClientCategoryDataMixin")));
        }
    }
}
