/*
 * Fabric side of registry work. Entries go straight into a registry found by the key's id in
 * class_7923.field_41167, registration callbacks run at once, and creative tabs use Fabric's
 * builder. Player attributes declared through addPlayerAttribute collect in one static list.
 * addPlayerAttributes first calls StormcallerAttributes.register() and then adds every collected
 * attribute to the given builder.
 */
package com.selberio.stormcaller.platform;

import com.selberio.stormcaller.attribute.StormcallerAttributes;
import com.selberio.stormcaller.platform.services.IRegistryHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1320;
import net.minecraft.class_1761;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5132;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

public class FabricRegistryHelper implements IRegistryHelper {

    @SuppressWarnings("unchecked")
    @Override
    public <T> class_6880<T> register(class_5321<? extends class_2378<T>> registry, class_2960 id, Supplier<? extends T> value) {
        // The cast is unchecked, and a key whose id matches no registry gives null, which is
        // rejected below.
        class_2378<T> reg = (class_2378<T>) class_7923.field_41167.method_10223(registry.method_29177());
        if (reg == null) {
            throw new IllegalArgumentException("Stormcaller: unknown registry " + registry.method_29177());
        }
        // The supplier is called here, once, so the value is built at registration time.
        return class_2378.method_47985(reg, id, value.get());
    }

    @Override
    public void onRegister(class_5321<? extends class_2378<?>> registry, Runnable action) {
        // Fabric registers entries immediately, so the action can run right away.
        action.run();
    }

    @Override
    public class_1761.class_7913 creativeTabBuilder() {
        return FabricItemGroup.builder();
    }

    private static final List<class_6880<class_1320>> PLAYER_ATTRIBUTES = new ArrayList<>();

    @Override
    public void addPlayerAttribute(class_6880<class_1320> attribute) {
        synchronized (PLAYER_ATTRIBUTES) {
            // A repeated declaration of the same holder is ignored, so each attribute reaches the
            // builder only once.
            if (!PLAYER_ATTRIBUTES.contains(attribute)) {
                PLAYER_ATTRIBUTES.add(attribute);
            }
        }
    }

    /** Adds every declared player attribute to the given attribute builder. */
    public static void addPlayerAttributes(class_5132.class_5133 builder) {
        StormcallerAttributes.register();
        synchronized (PLAYER_ATTRIBUTES) {
            for (class_6880<class_1320> attribute : PLAYER_ATTRIBUTES) {
                builder.method_26867(attribute);
            }
        }
    }
}
