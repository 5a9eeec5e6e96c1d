// Stand-in for Pufferfish Skills' start-up: its attribute reward, the skills config loaded when the server starts and after each data pack reload, and a joining player's rewards.
package net.puffish.skillsmod;

import com.google.gson.JsonObject;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.puffish.skillsmod.api.SkillsAPI;

public class StandInMod implements ModInitializer {
    @Override
    public void onInitialize() {
        SkillsAPI.registerReward(class_2960.method_60655("puffish_skills", "attribute"), StandInMod::attribute);
        ServerLifecycleEvents.SERVER_STARTING.register(server -> SkillsMod.getInstance().loadModConfig(server));
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resources, success) -> {
            if (success) {
                SkillsMod.getInstance().loadModConfig(server);
            }
        });
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                SkillsMod.getInstance().streamCategories().forEach(category -> category.updateRewards(handler.player)));
    }

    /**
     * The attribute reward, data {"attribute": id, "value": number, "operation": "addition" | "multiply_base" |
     * "multiply_total"}: a modifier of value times the count, under the reward's id.
     */
    private static SkillsAPI.Reward attribute(JsonObject data, class_2960 id) {
        var attribute = class_7923.field_41190.method_55841(class_2960.method_60654(data.get("attribute").getAsString()))
                .orElseThrow(() -> new IllegalArgumentException("unknown attribute " + data.get("attribute")));
        double value = data.get("value").getAsDouble();
        class_1322.class_1323 operation = switch (data.get("operation").getAsString()) {
            case "addition" -> class_1322.class_1323.field_6328;
            case "multiply_base" -> class_1322.class_1323.field_6330;
            case "multiply_total" -> class_1322.class_1323.field_6331;
            default -> throw new IllegalArgumentException("unknown operation " + data.get("operation"));
        };
        return (player, count) -> {
            class_1324 instance = player.method_5996(attribute);
            if (instance != null) {
                instance.method_6200(id);
                if (count > 0) {
                    instance.method_26835(new class_1322(id, value * count, operation));
                }
            }
        };
    }
}
