/* Stand-in for Minecraft's PacketCodecs (intermediary class_9135): the built-in codec the mod uses. */
package net.minecraft;

import io.netty.buffer.ByteBuf;

public final class class_9135 {
    private class_9135() {}

    /** VAR_INT: an int as a protocol varint, on any ByteBuf (read and written through class_2540's varint). */
    public static final class_9139<ByteBuf, Integer> field_48550 = new class_9139<>() {
        @Override
        public Integer decode(ByteBuf buf) {
            return new class_2540(buf).method_10816();
        }

        @Override
        public void encode(ByteBuf buf, Integer value) {
            new class_2540(buf).method_10804(value);
        }
    };
}
