/*
 * Tone holds the integer codes sent as CuePayload.tone and set by ActionClassifier for each parsed
 * line. They are plain int constants rather than an enum, so the numbers themselves travel on the
 * wire. A new tone needs a fresh, unused value, and the private constructor keeps the class from
 * being instantiated.
 */
package com.elvatra.immersivebattles.net;

/** {@link CuePayload#tone} values — what a cue *feels like* (damage, heal, status, boost). */
public final class Tone {
    public static final int NEUTRAL = 0;
    public static final int TYPE = 1;
    public static final int SUPER = 2;
    public static final int RESIST = 3;
    public static final int IMMUNE = 4;
    public static final int CRIT = 5;
    public static final int STATUS = 6;
    public static final int BOOST_UP = 7;
    public static final int BOOST_DOWN = 8;
    public static final int HEAL = 9;
    public static final int DAMAGE = 10;
    public static final int FAINT = 11;
    public static final int MEGA = 12;
    public static final int DYNAMAX = 13;
    public static final int ZPOWER = 14;
    public static final int ABILITY = 15;
    public static final int ITEM = 16;
    public static final int FIELD = 17;
    public static final int TURN = 18;
    public static final int MISS = 19;
    public static final int SWITCH = 20;
    public static final int WIN = 21;
    public static final int CAPTION = 22;
    public static final int TERA = 23;
    public static final int VOLATILE = 24;
    public static final int CURE = 25;

    private Tone() {}
}
