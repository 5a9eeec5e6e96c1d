// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): a server-side player that keeps the messages and payloads it receives.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public class class_3222 extends class_1657 {
    public final MinecraftServer server;
    /** The player's connection (set when the player joins). */
    public class_3244 networkHandler;
    /** Every chat or system message sent to the player, in order. */
    public final List<class_2561> receivedMessages = new ArrayList<>();
    /** Every server-to-client payload sent to the player, as the client decoded it. */
    public final List<class_8710> receivedPayloads = new ArrayList<>();
    /** Where a client in the process takes the payloads (null: nobody listens). */
    @Nullable public Consumer<class_8710> clientSink;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
    }

    @Override
    public MinecraftServer method_5682() {
        return server;
    }

    /** getServerWorld */
    public class_3218 getServerWorld() {
        return (class_3218) method_37908();
    }

    @Override
    protected int getPermissionLevel() {
        return server.getPermissionLevel(method_7334());
    }

    /** sendMessage: kept in {@link #receivedMessages}. */
    public void method_43496(class_2561 message) {
        receivedMessages.add(message);
    }

    /**
     * onDeath for a server player: marks it dead; it stays in the world until the server
     * respawns it.
     */
    @Override
    public void method_6078(class_1282 source) {
        if (method_31481() || dead) {
            return;
        }
        // Only flags the player dead; the game's onDeath also shows the death message, drops the
        // inventory and updates scores.
        dead = true;
    }

    @Override
    public String toString() {
        return "ServerPlayer['" + getName() + "'/" + method_5628() + "]";
    }
}
