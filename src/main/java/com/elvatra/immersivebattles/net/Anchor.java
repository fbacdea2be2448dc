/*
 * Anchor names what a battle cue points at: a party slot, a whole side, or an entity id with an
 * optional UUID. It writes itself field by field so CuePayload can embed owner and focus anchors.
 * The factories decide which fields mean something for each type, and key() builds a comparable
 * identity from them. write and read must keep exactly the same field order, because CuePayload
 * reads further fields straight after an anchor.
 */
package com.elvatra.immersivebattles.net;

import java.util.UUID;

import net.minecraft.class_9129;

import org.jetbrains.annotations.Nullable;

/**
 * A target reference for a cue: a party {@code pnx} slot, a whole {@code side}, or a raw
 * {@code entityId} with an optional UUID.
 */
public record Anchor(byte type, String pnx, int entityId, @Nullable UUID pokemon) {

    /**
     * Type codes travel as a single byte and read does not check them; key() treats any value
     * other than POKEMON or SIDE as an actor.
     */
    public static final byte POKEMON = 0;
    public static final byte SIDE = 1;
    public static final byte ACTOR = 2;

    public static Anchor pokemon(String pnx, int entityId, @Nullable UUID pokemon) {
        return new Anchor(POKEMON, pnx, entityId, pokemon);
    }

    public static Anchor side(String side) {
        return new Anchor(SIDE, side, -1, null);
    }

    public static Anchor actor(int entityId, @Nullable UUID token) {
        return new Anchor(ACTOR, "", entityId, token);
    }

    /** Identity string of this anchor, by type. */
    public String key() {
        return switch (type) {
            // Only the slot before the colon counts, so "p1a: Pikachu" and "p1a: Raichu" share the
            // key pk:p1a.
            case POKEMON -> "pk:" + slot();
            case SIDE -> "side:" + pnx;
            // Covers ACTOR and any unknown type; a null UUID is printed as the text null, e.g.
            // actor:42:null.
            default -> "actor:" + entityId + ":" + pokemon;
        };
    }

    /** The slot part of {@code pnx} ({@code p1a} from {@code p1a: Name}). */
    public String slot() {
        int colon = pnx.indexOf(':');
        // Without a colon the whole string is the slot, e.g. " p2b " trims to p2b.
        String head = colon >= 0 ? pnx.substring(0, colon) : pnx;
        return head.trim();
    }

    public void write(class_9129 buf) {
        buf.method_52997(type);
        buf.method_10788(pnx, 64);
        buf.method_10804(entityId + 1); // -1 -> 0, keeps it a non-negative varint
        buf.method_52964(pokemon != null);
        if (pokemon != null) buf.method_10797(pokemon);
    }

    public static Anchor read(class_9129 buf) {
        byte type = buf.readByte();
        String pnx = buf.method_10800(64);
        // Undoes the +1 shift from write, so a stored 0 becomes -1 again.
        int entityId = buf.method_10816() - 1;
        // The presence flag guards the UUID exactly as write emits it; read must consume the same
        // bytes write produced.
        UUID pokemon = buf.readBoolean() ? buf.method_10790() : null;
        return new Anchor(type, pnx, entityId, pokemon);
    }
}
