// Stand-in for Minecraft's ShapeContext (intermediary class_3726): who asks for a collision shape (no entity, or an entity).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_3726 {
    private static final class_3726 ABSENT = new class_3726(null);

    @Nullable private final class_1297 entity;

    protected class_3726(@Nullable class_1297 entity) {
        this.entity = entity;
    }

    /** absent */
    public static class_3726 method_16194() {
        return ABSENT;
    }

    /** of(entity) */
    public static class_3726 of(class_1297 entity) {
        return new class_3726(entity);
    }
}
