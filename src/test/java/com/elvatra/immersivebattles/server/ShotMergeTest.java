/*
 * Checks BattleCues.startsNewShot, which decides whether an incoming line cuts to a new camera
 * shot or joins the shot already on screen. The cuts helper puts one current shot into a fresh
 * BattleCues.State and asks about an ActionInfo that carries only a kind, owner and side. The shot
 * helper builds that current shot with the listed positions in focus, and each assertion pairs one
 * such shot with one line.
 */
package com.elvatra.immersivebattles.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elvatra.immersivebattles.net.CueKind;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Which lines cut to a new shot and which join the shot on screen. */
class ShotMergeTest {

    /**
     * Only st.shot is set, so the answer depends on the current shot and the line's kind, owner
     * and side; the other ActionInfo fields are fixed placeholders.
     */
    static boolean cuts(BattleCues.Shot current, CueKind kind, String owner, String side) {
        BattleCues.State st = new BattleCues.State();
        st.shot = current;
        return BattleCues.startsNewShot(st, new ActionInfo("x", kind, owner, side, List.of(), 0, "", false));
    }

    /**
     * Every test shot has id 1 and the same last two arguments; only the kind, owner, side and
     * focused positions vary.
     */
    static BattleCues.Shot shot(CueKind kind, String owner, String side, String... focus) {
        return new BattleCues.Shot(1, kind, owner, side, List.of(focus), 0, 500);
    }

    @Test
    void linesCutOrJoinTheCurrentShot() {
        BattleCues.Shot move = shot(CueKind.MOVE, "p1a", null, "p1a");
        BattleCues.Shot hit = shot(CueKind.HIT, "p2a", null, "p2a", "p2b");
        assertEquals(false, cuts(move, CueKind.CAPTION, null, null), "captions never cut");
        assertEquals(true, cuts(null, CueKind.HIT, "p2a", null), "the first camera line cuts");
        for (CueKind kind : List.of(CueKind.FAINT, CueKind.SWITCH, CueKind.MOVE, CueKind.TURN, CueKind.WIN)) {
            assertEquals(true, cuts(shot(kind, "p1a", null, "p1a"), kind, "p1a", null), kind + " always cuts");
        }
        // Hits and effects join a move only for the mover, and other shots when already in focus.
        assertEquals(false, cuts(move, CueKind.HIT, "p1a", null));
        // p2a is not the mover of the move shot, so its hit cuts.
        assertEquals(true, cuts(move, CueKind.HIT, "p2a", null));
        // p2b is one of the hit shot's focus positions, p2a and p2b, so the effect joins.
        assertEquals(false, cuts(hit, CueKind.EFFECT, "p2b", null));
        assertEquals(true, cuts(hit, CueKind.HIT, "p1a", null));
        assertEquals(true, cuts(hit, CueKind.EFFECT, null, null), "a line with no owner is not in focus");
        assertEquals(false, cuts(shot(CueKind.SWITCH, "p2a", null, "p2a"), CueKind.HIT, "p2a", null));
        // The intro shot has nothing in focus, so a hit on p2a cuts.
        assertEquals(true, cuts(shot(CueKind.INTRO, null, null), CueKind.HIT, "p2a", null));
        // Runs of the same kind on the same owner or side join; form changes and Dynamax are one family.
        assertEquals(false, cuts(shot(CueKind.CANT, "p1a", null, "p1a"), CueKind.CANT, "p1a", null));
        assertEquals(true, cuts(shot(CueKind.CANT, "p1a", null, "p1a"), CueKind.CANT, "p2a", null));
        assertEquals(true, cuts(hit, CueKind.CANT, "p2a", null));
        assertEquals(false, cuts(shot(CueKind.FORM, "p1a", null, "p1a"), CueKind.DYNAMAX, "p1a", null));
        assertEquals(true, cuts(shot(CueKind.DYNAMAX, "p1a", null, "p1a"), CueKind.FORM, "p2a", null));
        assertEquals(false, cuts(shot(CueKind.INTRO, null, null), CueKind.INTRO, null, null));
        assertEquals(false, cuts(shot(CueKind.FIELD, null, null), CueKind.FIELD, null, null));
        assertEquals(true, cuts(move, CueKind.FIELD, null, null));
        assertEquals(false, cuts(shot(CueKind.SIDE, null, "p1"), CueKind.SIDE, null, "p1"));
        assertEquals(true, cuts(shot(CueKind.SIDE, null, "p1"), CueKind.SIDE, null, "p2"));
        assertEquals(true, cuts(shot(CueKind.REACTION, null, null), CueKind.REACTION, null, null));
    }
}
