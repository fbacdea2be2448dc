/*
 * Plays one short battle and checks the decoded cue list. The list must start with INTRO and end
 * with WIN. The MOVE cue must carry move, type and targets extras, and be followed directly by a
 * HIT on p2a. Sequence numbers must rise throughout.
 */
package com.elvatra.immersivebattles.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvatra.immersivebattles.net.CueKind;
import com.elvatra.immersivebattles.net.CuePayload;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Play;

/** A short battle yields its cues in order, each decoded from the bytes its codec wrote. */
class CuesTest {

    @Test
    void shortBattleGivesIntroMoveHitCaptionAndWin() {
        Play.play("""
                actor p1 player Ash Pikachu
                actor p2 npc Brock Onix
                |start
                |switch|p1a: Pikachu|Pikachu|100/100
                |switch|p2a: Onix|Onix|100/100
                @wait 1
                |move|p1a: Pikachu|Thunderbolt|p2a: Onix
                |-damage|p2a: Onix|40/100
                |-status|p1a: Pikachu|par
                |win|Ash
                """);
        List<CuePayload> cues = Play.cues();
        List<CueKind> kinds = Play.kinds();
        assertEquals(CueKind.INTRO, kinds.getFirst());
        // orElseThrow fails the test if no MOVE cue came.
        CuePayload move = cues.stream().filter(c -> c.cueKind() == CueKind.MOVE).findFirst().orElseThrow();
        assertEquals("thunderbolt", move.extra("move"));
        assertEquals("electric", move.extra("type"));
        assertEquals("p2a", move.extra("targets"));
        // The HIT must come right after the MOVE; the -status line follows the damage, so it
        // cannot come between them.
        CuePayload hit = cues.get(cues.indexOf(move) + 1);
        assertEquals(CueKind.HIT, hit.cueKind());
        assertEquals("p2a", hit.focus().getFirst().slot());
        assertEquals(CueKind.WIN, kinds.getLast());
        // Strictly rising, so a repeated seq fails as well as a lower one.
        for (int i = 1; i < cues.size(); i++) assertTrue(cues.get(i).seq() > cues.get(i - 1).seq());
    }
}
