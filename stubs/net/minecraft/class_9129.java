// Stand-in for Minecraft's RegistryByteBuf (intermediary class_9129): a packet buffer that also carries the registry manager.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_9129 extends class_2540 {
    /**
     * Has no getter, unlike the game's getRegistryManager.
     */
    private final class_5455 registryManager;

    public class_9129(ByteBuf parent, class_5455 registryManager) {
        super(parent);
        this.registryManager = registryManager;
    }
}
