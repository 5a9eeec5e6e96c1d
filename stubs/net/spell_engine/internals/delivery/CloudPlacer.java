// Stand-in for Spell Engine's CloudPlacer: spawns a spell's clouds (SpellCloud entities) at a position.
package net.spell_engine.internals.delivery;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.entity.SpellCloud;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.SpellModifiers;

import org.jetbrains.annotations.Nullable;

public final class CloudPlacer {
    private CloudPlacer() {
    }

    /** One cloud per entry of the spell's deliver.clouds, with the caster's cloud modifiers; false if none spawned. */
    public static boolean placeCloud(class_3218 world, class_1309 caster, @Nullable class_1297 target,
                                     class_243 position, class_6880<Spell> spell, SpellExecution.ImpactContext context) {
        Spell data = spell.comp_349();
        if (data.deliver == null || data.deliver.clouds == null) {
            return false;
        }
        float radiusAdd = 0;
        for (Spell.Modifier modifier : SpellModifiers.of(caster, spell)) {
            if (modifier.cloud != null) {
                radiusAdd += modifier.cloud.radius_add;
            }
        }
        boolean placed = false;
        for (Spell.Delivery.Cloud cloud : data.deliver.clouds) {
            if (cloud == null) {
                continue;
            }
            class_1299<?> type = SpellCloud.TYPE;
            if (cloud.entity_type_id != null) {
                class_2960 id = class_2960.method_12829(cloud.entity_type_id);
                type = id == null ? null : class_7923.field_41177.method_17966(id).orElse(null);
            }
            class_1297 entity = type == null ? null : type.method_5883(world);
            if (!(entity instanceof SpellCloud spellCloud)) {
                continue;
            }
            spellCloud.method_5814(position.field_1352, position.field_1351, position.field_1350);
            float radius = cloud.volume == null ? 3 : cloud.volume.radius;
            spellCloud.setup(caster, spell, cloud, Math.max(0.1F, radius + radiusAdd), context);
            placed |= world.method_8649(spellCloud);
        }
        return placed;
    }
}
