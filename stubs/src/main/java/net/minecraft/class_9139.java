/* Stand-in for Minecraft's PacketCodec (intermediary class_9139): reads a value from and writes it to a buffer of type B. */
package net.minecraft;

import java.util.function.Function;

public interface class_9139<B, V> {

    V decode(B buf);

    void encode(B buf, V value);

    /** cast: the same codec, used on any subtype of its buffer. */
    @SuppressWarnings("unchecked")
    default <O extends B> class_9139<O, V> method_56430() {
        return (class_9139<O, V>) this;
    }

    /**
     * xmap(to, from): a codec of O that goes through this one. The buffer type S is any subtype of
     * B, taken from the target, so {@code VAR_INT.cast().xmap(...)} can land in a codec of a
     * narrower buffer.
     */
    default <S extends B, O> class_9139<S, O> method_56432(Function<? super V, ? extends O> to,
                                                           Function<? super O, ? extends V> from) {
        class_9139<B, V> inner = this;
        return new class_9139<>() {
            @Override
            public O decode(S buf) {
                return to.apply(inner.decode(buf));
            }

            @Override
            public void encode(S buf, O value) {
                inner.encode(buf, from.apply(value));
            }
        };
    }
}
