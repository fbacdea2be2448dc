/*
 * Lists the cue shot families whose ordinal is sent as CuePayload's kind byte. of() maps a
 * received number back and turns any out-of-range value, such as -1 or 15, into CAPTION instead of
 * failing.
 */
package com.elvatra.immersivebattles.net;

/**
 * Which shot family a cue belongs to — what kind of on-screen moment it is. {@link #ordinal()} is
 * the wire value, so the order here is the protocol and must never be reordered (append only).
 */
public enum CueKind {
    CAPTION,
    INTRO,
    MOVE,
    HIT,
    EFFECT,
    CANT,
    FAINT,
    SWITCH,
    FORM,
    DYNAMAX,
    FIELD,
    SIDE,
    TURN,
    WIN,
    REACTION;

    /**
     * Cached once because values() builds a fresh array on every call.
     */
    private static final CueKind[] VALUES = values();

    public static CueKind of(int ordinal) {
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : CAPTION;
    }

    /** Every kind but {@link #CAPTION} moves the camera. */
    public boolean movesCamera() {
        return this != CAPTION;
    }
}
