// Stand-in for Minecraft's ProjectileUtil (intermediary class_1675): where a moving entity's next step collides with a block or an entity.
package net.minecraft;

import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

public final class class_1675 {
    private class_1675() {
    }

    /**
     * getCollision: the first block along the entity's velocity this tick, or a nearer entity
     * (matching the predicate) whose box, grown by 0.3, the path crosses.
     */
    public static class_239 method_49997(class_1297 entity, Predicate<class_1297> predicate) {
        class_1937 world = entity.method_37908();
        class_243 start = entity.method_19538();
        class_243 end = start.method_1019(entity.getVelocity());
        class_239 hit = world.method_17742(new class_3959(start, end, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, entity));
        if (hit.method_17783() != class_239.class_240.field_1333) {
            end = hit.method_17784();
        }
        class_238 area = entity.method_5829().method_991(entity.method_5829().method_997(entity.getVelocity())).method_1014(1.0);
        class_3966 entityHit = getEntityCollision(world, entity, start, end, area, predicate);
        return entityHit != null ? entityHit : hit;
    }

    /** The nearest entity in the area (not the given one) whose grown box the segment from start to end crosses. */
    @Nullable
    public static class_3966 getEntityCollision(class_1937 world, class_1297 except, class_243 start, class_243 end,
                                                class_238 area, Predicate<class_1297> predicate) {
        double best = Double.MAX_VALUE;
        class_1297 found = null;
        class_243 foundAt = null;
        for (class_1297 other : world.method_8390(class_1297.class, area, e -> e != except && predicate.test(e))) {
            class_238 box = other.method_5829().method_1014(0.3);
            var point = box.contains(start) ? java.util.Optional.of(start) : box.raycast(start, end);
            if (point.isPresent()) {
                double distance = start.method_1025(point.get());
                if (distance < best) {
                    best = distance;
                    found = other;
                    foundAt = point.get();
                }
            }
        }
        return found == null ? null : new class_3966(found, foundAt);
    }
}
