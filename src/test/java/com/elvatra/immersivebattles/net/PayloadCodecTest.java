/*
 * Round-trips a full CuePayload, a bare one, and a PreferencesPayload through their codecs on one
 * shared buffer. Each decode must equal what was sent after capping.
 */
package com.elvatra.immersivebattles.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_9129;

import org.junit.jupiter.api.Test;

/** Payloads survive their codecs' bytes, with the focus list and extra string capped. */
class PayloadCodecTest {

    @Test
    void payloadsRoundTripWithinTheirCaps() {
        List<Anchor> focus = new ArrayList<>();
        // Twenty anchors alternating pokemon and side, four more than the cap, so decoding keeps
        // the first 16.
        for (int i = 0; i < 20; i++) focus.add(i % 2 == 0 ? Anchor.pokemon("p2a: Onix", i, UUID.randomUUID()) : Anchor.side("p" + i));
        Anchor owner = Anchor.actor(-1, null);
        // 12 + 300 = 312 characters, cut to the first 256 on decode.
        String extra = "move:tackle;" + "x".repeat(300);
        CuePayload cue = new CuePayload(UUID.randomUUID(), 300, 7, (byte) CueKind.REACTION.ordinal(), owner, focus, Tone.CURE, extra, 2150);
        class_9129 buf = new class_9129(Unpooled.buffer());
        CuePayload.CODEC.encode(buf, cue);
        assertEquals(new CuePayload(cue.battleId(), 300, 7, cue.kind(), owner, focus.subList(0, 16), Tone.CURE, extra.substring(0, 256), 2150),
                CuePayload.CODEC.decode(buf));
        // Nothing left over shows decode read exactly what encode wrote, so the next payload
        // starts cleanly on the same buffer.
        assertEquals(0, buf.readableBytes());
        CuePayload bare = new CuePayload(UUID.randomUUID(), 1, 0, (byte) 0, null, List.of(), 0, "", 0);
        CuePayload.CODEC.encode(buf, bare);
        assertEquals(bare, CuePayload.CODEC.decode(buf));
        // Two kinds combined as the OR of their bits.
        PreferencesPayload prefs = new PreferencesPayload(BattleKind.TRAINER.bit() | BattleKind.SPECTATING.bit());
        PreferencesPayload.CODEC.encode(buf, prefs);
        assertEquals(prefs, PreferencesPayload.CODEC.decode(buf));
        assertEquals(0, buf.readableBytes());
    }
}
