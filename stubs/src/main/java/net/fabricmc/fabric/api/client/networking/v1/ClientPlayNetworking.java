/* Stand-in for Fabric API's ClientPlayNetworking: payload receivers on the client, and sending to the integrated server. */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;

import standin.Net;
import standin.Out;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * This stub's context gives only the client, while Fabric API's also gives the receiver the
     * client player and a response sender.
     */
    public interface Context {
        class_310 client();
    }

    private ClientPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.id(), handler) == null;
    }

    public static boolean hasReceiver(class_8710.class_9154<?> id) { return RECEIVERS.containsKey(id.id()); }

    public static boolean canSend(class_8710.class_9154<?> id) {
        return Net.connected(Net.serverPlayer()) && ServerPlayNetworking.hasReceiver(id);
    }

    /**
     * With no server connection this stub drops the payload silently, where Fabric API's send
     * throws an IllegalStateException.
     */
    public static void send(class_8710 payload) {
        if (!Net.connected(Net.serverPlayer())) return;
        class_8710 decoded = PayloadTypeRegistry.playC2S().transfer(payload);
        Net.toServer(() -> ServerPlayNetworking.receive(Net.serverPlayer(), decoded));
    }

    /** Runs on the client thread when the server's payload arrives. */
    @SuppressWarnings("unchecked")
    public static void receive(class_8710 payload) {
        Out.line("received " + payload);
        Out.RECEIVED.add(payload);
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().id());
        if (handler != null) handler.receive(payload, class_310::method_1551);
    }
}
