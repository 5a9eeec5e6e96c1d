// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): the client's copy of its player, kept in step with the server player each client tick (position, look, age, tracked attributes) and showing its effects and held item as a synced client would.
package net.minecraft;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public class class_746 extends class_1657 {
    private final class_3222 serverPlayer;

    public class_746(class_638 world, class_3222 serverPlayer) {
        super(world, serverPlayer.method_7334());
        this.serverPlayer = serverPlayer;
        setId(serverPlayer.method_5628());
        setUuid(serverPlayer.method_5667());
        syncFromServer();
    }

    public class_3222 serverPlayer() {
        return serverPlayer;
    }

    /** Copies what the server would send: position (with the previous one), look, age and tracked attributes. */
    public void syncFromServer() {
        method_5814(serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321());
        field_6014 = serverPlayer.field_6014;
        field_6036 = serverPlayer.field_6036;
        field_5969 = serverPlayer.field_5969;
        setYaw(serverPlayer.method_36454());
        setPitch(serverPlayer.method_36455());
        prevYaw = serverPlayer.prevYaw;
        prevPitch = serverPlayer.prevPitch;
        field_6012 = serverPlayer.field_6012;
        for (class_1324 tracked : serverPlayer.getAttributes().getAttributesToSend()) {
            class_1324 instance = method_5996(tracked.getAttribute());
            if (instance != null) {
                instance.setBaseValue(tracked.getBaseValue());
                instance.clearModifiers();
                tracked.getModifiers().forEach(instance::method_26835);
            }
        }
    }

    /**
     * Effects and the held item are read straight from the server player, where the game's client
     * player keeps its own copies filled from network packets.
     */
    @Override
    public boolean method_6059(class_6880<class_1291> effect) {
        return serverPlayer.method_6059(effect);
    }

    @Override
    public @Nullable class_1293 method_6112(class_6880<class_1291> effect) {
        return serverPlayer.method_6112(effect);
    }

    @Override
    public Collection<class_1293> getStatusEffects() {
        return serverPlayer.getStatusEffects();
    }

    @Override
    public class_1799 method_6047() {
        return serverPlayer.method_6047();
    }
}
