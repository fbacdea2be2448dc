/*
 * Holds the plan for one camera shot: what it frames, who acts, its targets and its hold and
 * maximum times. The start is taken from System.nanoTime at construction, so seconds, elapsedMs
 * and progress all measure from that moment. The package-private fields are not set here and start
 * at zero or false.
 */
package com.elvatra.immersivebattles.client;

import com.elvatra.immersivebattles.net.Anchor;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/** One camera shot, from its start to the end of its hold. */
public final class Shot {

    public enum Type {
        INTRO, MOVE, HIT, EFFECT, CANT, FAINT, SWITCH, FORM, DYNAMAX, FIELD, SIDE, WIN,
        CLOSEUP, CAPTURE,
        REACTION
        ;

        /** Whether this shot covers a battle action rather than a close-up or a capture. */
        public boolean action() {
            // Only CLOSEUP and CAPTURE return false, so any newly added constant counts as an
            // action.
            return this != CLOSEUP && this != CAPTURE;
        }
    }

    public final Type type;
    /** The anchors the shot frames. */
    public final List<Anchor> focus;
    /** The acting Pokémon, if any. */
    @Nullable
    public final Anchor owner;
    /** Target PNXs. */
    public final List<String> targets;
    public final long startNanos;
    public final long holdMs;
    public final long maxMs;
    public final int serverShotId;
    /** The camera side, normalized to 1 or -1. */
    public final int sign;
    double yawFix;
    boolean yawFixed;
    double elevationFix;
    boolean searchedBlind;
    long lastSearch;

    public Shot(Type type, List<Anchor> focus, @Nullable Anchor owner, List<String> targets,
                long holdMs, long maxMs, int serverShotId, int sign) {
        this.type = type;
        this.focus = focus;
        this.owner = owner;
        this.targets = targets;
        this.startNanos = System.nanoTime();
        this.holdMs = holdMs;
        this.maxMs = maxMs;
        this.serverShotId = serverShotId;
        // Zero counts as positive, so only a negative sign gives -1.
        this.sign = sign >= 0 ? 1 : -1;
    }

    public double seconds() {
        return (System.nanoTime() - startNanos) / 1.0e9;
    }

    public long elapsedMs() {
        return (System.nanoTime() - startNanos) / 1_000_000;
    }

    /** Fraction of the planned duration that has passed, clamped to [0, 1]. */
    public double progress(double plannedSeconds) {
        // A planned duration below 0.1 s is treated as 0.1, which avoids dividing by zero; e.g.
        // 1.5 s into a 3 s plan gives 0.5.
        return CamMath.clamp(seconds() / Math.max(0.1, plannedSeconds), 0, 1);
    }
}
