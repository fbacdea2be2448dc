/* Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload channel, per direction; payloads cross the connection as the bytes their codec writes. */
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> S2C = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<class_9129> C2S = new PayloadTypeRegistry<>();

    private final Map<class_2960, class_9139<? super class_9129, ? extends class_8710>> codecs = new HashMap<>();

    public static PayloadTypeRegistry<class_9129> playS2C() { return S2C; }

    public static PayloadTypeRegistry<class_9129> playC2S() { return C2S; }

    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
        if (codecs.putIfAbsent(id.id(), codec) != null) throw new IllegalArgumentException("Duplicate payload " + id.id());
    }

    /** Encodes the payload with its channel's codec and decodes the bytes, as the other side receives it. */
    @SuppressWarnings("unchecked")
    public <T extends class_8710> T transfer(T payload) {
        class_9139<? super class_9129, T> codec = (class_9139<? super class_9129, T>) codecs.get(payload.method_56479().id());
        if (codec == null) throw new IllegalStateException("No codec registered for " + payload.method_56479().id());
        class_9129 out = new class_9129(Unpooled.buffer());
        codec.encode(out, payload);
        class_9129 in = new class_9129(Unpooled.wrappedBuffer(out.array(), out.arrayOffset(), out.writerIndex()));
        T decoded = codec.decode(in);
        if (in.isReadable()) throw new IllegalStateException(in.readableBytes() + " bytes left after decoding " + payload.method_56479().id());
        return decoded;
    }
}
