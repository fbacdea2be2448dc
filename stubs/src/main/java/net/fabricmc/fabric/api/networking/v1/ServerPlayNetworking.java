/* Stand-in for Fabric API's ServerPlayNetworking: payload receivers on the integrated server, and sending to the one connected client. */
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

import standin.Net;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_3222 player();
    }

    private ServerPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.id(), handler) == null;
    }

    public static boolean hasReceiver(class_8710.class_9154<?> id) { return RECEIVERS.containsKey(id.id()); }

    /** Only the local player has a client, and only channels its client registered can be sent. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
        return Net.connected(player) && ClientPlayNetworking.hasReceiver(id);
    }

    public static void send(class_3222 player, class_8710 payload) {
        if (!Net.connected(player)) return;
        class_8710 decoded = PayloadTypeRegistry.playS2C().transfer(payload);
        Net.toClient(() -> ClientPlayNetworking.receive(decoded));
    }

    /** Runs on the server thread when the client's payload arrives. */
    @SuppressWarnings("unchecked")
    public static void receive(class_3222 player, class_8710 payload) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().id());
        if (handler != null) handler.receive(payload, () -> player);
    }
}
