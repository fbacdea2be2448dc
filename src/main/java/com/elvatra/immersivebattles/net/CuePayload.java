/*
 * CuePayload is the network message carrying one battle cue. Its codec writes the fields in a
 * fixed order, and decode must read them back in that same order. Anchors are handled by
 * Anchor.write and Anchor.read, and the focus list is capped at 16 on both ends. extra is a string
 * of key:value pairs that extra(key) searches, and cueKind() turns the raw kind byte into a
 * CueKind, falling back to CAPTION.
 */
package com.elvatra.immersivebattles.net;

import com.elvatra.immersivebattles.ImmersiveBattles;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

/**
 * One move/effect cue in a battle: an optional {@link #owner}, up to 16 {@link #focus} anchors, a
 * tone and a hold time.
 *
 * <p>{@link #extra} is a semicolon-delimited {@code key:value} string (see {@link #extra(String)}),
 * e.g. {@code move:stealthrock;type:rock}.
 */
public record CuePayload(
        UUID battleId,
        int seq,
        int shotId,
        byte kind,
        @Nullable Anchor owner,
        List<Anchor> focus,
        int tone,
        String extra,
        int holdMs
) implements class_8710 {

    public static final class_8710.class_9154<CuePayload> ID = new class_8710.class_9154<>(ImmersiveBattles.id("cue"));

    public CueKind cueKind() {
        return CueKind.of(kind);
    }

    /** Extract one {@code key:value} field from {@link #extra}, or {@code null} if absent. */
    public @Nullable String extra(String key) {
        // A linear scan that returns the first match. A part with no colon, or starting with one,
        // is skipped, and the value keeps any later colons; e.g. key type in move:x;type:rock
        // yields rock.
        for (String part : extra.split(";")) {
            int colon = part.indexOf(':');
            if (colon > 0 && part.substring(0, colon).equals(key)) return part.substring(colon + 1);
        }
        return null;
    }

    public static final class_9139<class_9129, CuePayload> CODEC = new class_9139<>() {
        @Override
        public CuePayload decode(class_9129 buf) {
            UUID battleId = buf.method_10790();
            int seq = buf.method_10816();
            int shotId = buf.method_10816();
            byte kind = buf.readByte();
            // This boolean mirrors the presence flag that encode writes before the owner.
            Anchor owner = buf.readBoolean() ? Anchor.read(buf) : null;
            int focusCount = Math.min(buf.method_10816(), 16); // defend against a malformed/hostile list
            List<Anchor> focus = new ArrayList<>(focusCount);
            for (int i = 0; i < focusCount; i++) focus.add(Anchor.read(buf));
            int tone = buf.method_10816();
            String extra = buf.method_10800(256);
            int holdMs = buf.method_10816();
            return new CuePayload(battleId, seq, shotId, kind, owner, focus, tone, extra, holdMs);
        }

        @Override
        public void encode(class_9129 buf, CuePayload payload) {
            buf.method_10797(payload.battleId);
            buf.method_10804(payload.seq);
            buf.method_10804(payload.shotId);
            buf.method_52997(payload.kind);
            buf.method_52964(payload.owner != null);
            if (payload.owner != null) payload.owner.write(buf);
            // Cut to the same 16 the decoder caps at, so a longer list is silently shortened
            // rather than rejected.
            List<Anchor> focus = payload.focus.size() > 16 ? payload.focus.subList(0, 16) : payload.focus;
            buf.method_10804(focus.size());
            for (Anchor a : focus) a.write(buf);
            buf.method_10804(payload.tone);
            // The extra string is cut to 256 characters before writing, matching the 256 passed on
            // the decode side.
            buf.method_10788(payload.extra.length() > 256 ? payload.extra.substring(0, 256) : payload.extra, 256);
            buf.method_10804(payload.holdMs);
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
