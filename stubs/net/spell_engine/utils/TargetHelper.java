// Stand-in for Spell Engine's TargetHelper: the entities an area (sphere or cone) around a point holds.
package net.spell_engine.utils;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.spell_engine.api.spell.Spell;

import org.jetbrains.annotations.Nullable;

public final class TargetHelper {
    private TargetHelper() {
    }

    /**
     * Entities passing the filter whose box comes within {@code range} of {@code center}; with an area angle
     * (0 &lt; angle &lt; 360) only those within half that angle of {@code direction}. Nearest first.
     */
    public static List<class_1297> targetsFromArea(class_1937 world, class_1297 source, class_243 center,
                                                   class_243 direction, float range, @Nullable Spell.Target.Area area,
                                                   Predicate<class_1297> filter) {
        double rangeSq = (double) range * range;
        float angle = area == null ? 0 : area.angle_degrees;
        class_243 look = direction == null || direction.method_1027() < 1.0E-8 ? null : direction.method_1029();
        List<class_1297> found = world.method_8390(class_1297.class, new class_238(center, center).method_1014(range),
                entity -> filter.test(entity) && distanceSq(center, entity.method_5829()) <= rangeSq
                        && inCone(center, look, angle, entity));
        found.sort((a, b) -> Double.compare(distanceSq(center, a.method_5829()), distanceSq(center, b.method_5829())));
        return found;
    }

    /** Squared distance from a point to the nearest point of a box (0 inside). */
    public static double distanceSq(class_243 point, class_238 box) {
        double dx = Math.max(0, Math.max(box.field_1323 - point.field_1352, point.field_1352 - box.field_1320));
        double dy = Math.max(0, Math.max(box.field_1322 - point.field_1351, point.field_1351 - box.field_1325));
        double dz = Math.max(0, Math.max(box.field_1321 - point.field_1350, point.field_1350 - box.field_1324));
        return dx * dx + dy * dy + dz * dz;
    }

    private static boolean inCone(class_243 center, @Nullable class_243 look, float angle, class_1297 entity) {
        if (look == null || angle <= 0 || angle >= 360) {
            return true;
        }
        class_243 to = entity.method_5829().method_1005().method_1020(center);
        if (to.method_1027() < 1.0E-8) {
            return true;
        }
        double cos = to.method_1029().method_1026(look);
        return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) <= angle / 2.0;
    }
}
