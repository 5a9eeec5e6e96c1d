// Stand-in for Minecraft's InGameHud (intermediary class_329): draws the status-effect icons of the client player and the chat; Fabric's HUD callback runs after it.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_329 {
    private static final class_2960 EFFECT_BACKGROUND = class_2960.method_60656("hud/effect_background");
    private static final class_2960 EFFECT_BACKGROUND_AMBIENT = class_2960.method_60656("hud/effect_background_ambient");

    private final class_310 client;
    private final class_338 chatHud = new class_338();

    public class_329(class_310 client) {
        this.client = client;
    }

    public class_338 method_1743() {
        return chatHud;
    }

    /** Host side: one HUD pass (unless the HUD is hidden), then the Fabric HUD callbacks. */
    public void render(class_332 context, class_9779 tickCounter) {
        if (!client.field_1690.field_1842) {
            // Only the status effects are drawn here; the game's HUD pass also draws the hotbar,
            // crosshair, health bars and more.
            method_1765(context, tickCounter);
        }
        HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
    }

    /**
     * renderStatusEffectOverlay: every shown effect of the client player gets its frame at once and its icon
     * queued, top right,
     * beneficial ones in the first row, the others in the second. The icons are queued with List.add and drawn after
     * the loop. Locals in scope at that add: one class_1293; ints width, beneficial, harmful, row, x, y (no boolean locals, so
     * typed and inferred local tables agree)
     * (x and y are the 5th and 6th); floats tickDelta, alpha (alpha is the 2nd).
     */
    public void method_1765(class_332 context, class_9779 tickCounter) {
        class_746 player = client.field_1724;
        if (player == null) {
            return;
        }
        Collection<class_1293> effects = player.getStatusEffects();
        if (effects.isEmpty()) {
            return;
        }
        int width = context.method_51421();
        int beneficial = 0;
        int harmful = 0;
        List<Runnable> icons = new ArrayList<>();
        for (class_1293 instance : effects) {
            if (!instance.method_5592()) {
                continue;
            }
            int row = instance.getEffectType().comp_349().isBeneficial() ? ++beneficial : ++harmful;
            int x = width - 25 * row;
            // The game moves both rows 15 pixels down in demo mode; this stub never does.
            int y = instance.getEffectType().comp_349().isBeneficial() ? 1 : 27;
            float tickDelta = tickCounter.method_60637(false);
            float alpha = fade(instance, tickDelta);
            context.method_52706(instance.method_5591() ? EFFECT_BACKGROUND_AMBIENT : EFFECT_BACKGROUND, x, y, 24, 24);
            icons.add(() -> drawIcon(context, instance, x, y, alpha));
        }
        icons.forEach(Runnable::run);
    }

    /** Full for ambient or long effects; an effect in its last ten seconds flickers. */
    private static float fade(class_1293 instance, float tickDelta) {
        if (instance.method_5591() || instance.method_5584() < 0 || instance.method_5584() > 200) {
            return 1.0f;
        }
        int remaining = instance.method_5584();
        float base = Math.max(0.0f, Math.min(1.0f, remaining / 10.0f / 5.0f * 0.5f));
        float wave = (float) Math.cos((remaining - tickDelta) * Math.PI / 5.0) * 0.25f;
        return Math.max(0.0f, Math.min(1.0f, base + wave + 0.25f));
    }

    private static void drawIcon(class_332 context, class_1293 instance, int x, int y, float alpha) {
        // Draws the effect's texture file directly; the game takes the icon from the status-effect
        // sprite atlas.
        class_2960 id = class_7923.field_41174.method_10221(instance.getEffectType().comp_349());
        class_2960 texture = id == null ? class_2960.method_60656("textures/mob_effect/unknown.png")
                : id.method_45134(path -> "textures/mob_effect/" + path + ".png");
        context.method_51422(1.0f, 1.0f, 1.0f, alpha);
        context.method_25290(texture, x + 3, y + 3, 0, 0, 18, 18, 18, 18);
        context.method_51422(1.0f, 1.0f, 1.0f, 1.0f);
    }
}
