/*
 * Checks the Stored Charge HUD icon: drawn with its charge count through the Gui hook, switching
 * to the plain icon once drawing fails, and StoredChargeHudCheck warning once when the hook stops
 * drawing. The check's counters and the hook's failure flag are static, so reset clears them by
 * reflection before and after each test. Each test starts with Stored Charge at amplifier 2 and
 * uses log to capture what an action writes to the log.
 */
package com.selberio.stormcaller.fx.client;

import static com.selberio.stormcaller.compat.skilltree.SkillBranchTest.log;
import static org.junit.jupiter.api.Assertions.*;

import com.selberio.stormcaller.TestGame;
import com.selberio.stormcaller.shock.StormcallerEffects;

import java.util.List;

import net.minecraft.class_1293;
import net.minecraft.class_2960;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Stored Charge HUD icon drawn through GuiEffectIconMixin, its fallback, and StoredChargeHudCheck. */
class StoredChargeHudTest {
    private static final String ICON = "stormcaller:textures/mob_effect/stored_charge.png";
    private static final String NO_HOOK = "could not hook into Gui#renderEffects";

    private TestGame game;

    /**
     * Sets a static field, hence the null target.
     */
    private static void set(Class<?> type, String field, Object value) throws Exception {
        var f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void reset() throws Exception {
        set(StoredChargeHudCheck.class, "missed", 0);
        set(StoredChargeHudCheck.class, "warned", false);
        set(class_329.class, "stormcaller$failed", false);
    }

    @BeforeEach
    void start() throws Exception {
        reset();
        game = TestGame.start();
        // Amplifier 2 shows as a count of 3 on the icon.
        game.player.method_6092(new class_1293(StormcallerEffects.STORED_CHARGE, 400, 2));
        game.tick(1);
    }

    @AfterEach
    void close() throws Exception {
        reset();
        game.close();
    }

    private static List<String> drawn(List<class_332.Drawn> hud) {
        return hud.stream().map(d -> d.kind() + " " + d.what()).toList();
    }

    @Test
    void iconWithCountThenPlainIconAfterAFailure() throws Exception {
        game.player.method_6092(new class_1293(StormcallerEffects.SHOCKED, 400, 0));
        // 45 frames, more than the check's 40, with the hook drawing each time, so no warning may
        // be logged.
        String logged = log(() -> {
            for (int i = 0; i < 45; i++) game.client.renderFrame(1f);
        });
        assertFalse(logged.contains(NO_HOOK), logged);
        assertEquals(List.of("sprite minecraft:hud/effect_background", "texture " + ICON, "text 3",
                "sprite minecraft:hud/effect_background", "texture stormcaller:textures/mob_effect/shocked.png"),
                drawn(game.client.frames.getLast().hud()));

        // A class_332 of 427 by 240 whose first draw of the Stored Charge texture throws, forcing
        // the fallback.
        class_332 failsOnce = new class_332(427, 240) {
            boolean failed;

            @Override
            public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
                    int textureWidth, int textureHeight) {
                if (!failed && texture.toString().equals(ICON)) {
                    failed = true;
                    throw new IllegalStateException("no texture");
                }
                super.method_25290(texture, x, y, u, v, width, height, textureWidth, textureHeight);
            }
        };
        // Renders the HUD once with the failing class_332. The failure is logged and the icon
        // still drawn, and later frames leave out the count.
        logged = log(() -> game.client.field_1705.method_1765(failsOnce, new class_9779(1f)));
        assertTrue(logged.contains("could not be drawn, using the plain icon (java.lang.IllegalStateException: no texture)"),
                logged);
        assertTrue(drawn(failsOnce.drawn).contains("texture " + ICON));
        assertFalse(drawn(game.client.renderFrame(1f).hud()).contains("text 3"));
    }

    @Test
    void checkWarnsOnceAfter40FramesWithoutTheHook() throws Exception {
        // With field_1842 of field_1690 set, fifty afterHud calls log nothing.
        game.client.field_1690.field_1842 = true;
        String logged = log(() -> {
            for (int i = 0; i < 50; i++) StoredChargeHudCheck.afterHud();
        });
        game.client.field_1690.field_1842 = false;
        assertEquals("", logged);
        // drawn resets the run of misses, so 39 misses, a draw, then 40 more calls never reach the
        // limit.
        logged = log(() -> {
            for (int i = 0; i < 39; i++) StoredChargeHudCheck.afterHud();
            StoredChargeHudCheck.drawn();
            StoredChargeHudCheck.afterHud();
            for (int i = 0; i < 39; i++) StoredChargeHudCheck.afterHud();
        });
        assertEquals("", logged);
        // 41 more misses cross the limit, and the warning must appear exactly once.
        logged = log(() -> {
            for (int i = 0; i < 41; i++) StoredChargeHudCheck.afterHud();
        });
        // The -1 limit keeps trailing empty parts, so the number of pieces minus one counts the
        // occurrences.
        assertEquals(1, logged.split(NO_HOOK, -1).length - 1, logged);
    }
}
