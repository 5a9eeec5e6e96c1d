// Stand-in for Minecraft's Tameable (intermediary class_6025): an entity that may have an owner.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public interface class_6025 {
    /** getOwner */
    @Nullable
    class_1297 method_35057();
}
