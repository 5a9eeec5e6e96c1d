// Stand-in for Fabric API's ClientPlayNetworking: receivers of server-to-client payloads, run on the client thread.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();
    /** Payloads that arrived without a receiver, for a run to print. */
    public static final List<class_8710> UNHANDLED = new ArrayList<>();

    private ClientPlayNetworking() {
    }

    /** False when the type already has a receiver, as in Fabric. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
            PlayPayloadHandler<T> handler) {
        if (RECEIVERS.containsKey(type)) {
            return false;
        }
        RECEIVERS.put(type, handler);
        return true;
    }

    /** Host side: hands a decoded payload to its receiver; false when none is registered. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> boolean receive(T payload, class_310 client) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        if (handler == null) {
            UNHANDLED.add(payload);
            return false;
        }
        handler.receive(payload, new Context() { });
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * Fabric's Context offers client(), player() and responseSender(); this one has none.
     */
    public interface Context {
    }
}
