package com.elvatra.immersivebattles.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvatra.immersivebattles.net.Anchor;
import com.elvatra.immersivebattles.net.CueKind;
import com.elvatra.immersivebattles.net.CuePayload;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Play;

/** How the server paces a battle around its shots, send-outs and trainer reactions. */
class PacingTest {

    private static final Path SERVER_CONFIG = Play.configDir().resolve("cobblemon_immersive_battles.json");

    private static double gap(String from, String to) {
        return PreferencesTest.at(to) - PreferencesTest.at(from);
    }

    /** Plays a script with these server settings over the short ones; the next start reads the short ones again. */
    private static void playWith(String settings, String script) throws IOException {
        Play.configure();
        String fast = Play.FAST_SERVER.trim();
        Files.writeString(SERVER_CONFIG, fast.substring(0, fast.length() - 1) + ", " + settings + "}");
        try {
            Play.play(script);
        } finally {
            Files.writeString(SERVER_CONFIG, Play.FAST_SERVER);
        }
    }

    @Test
    void linesWaitForTheHoldAndTheTargetForTheAnimation() {
        Play.play("""
                actor p1 player Ash Pikachu
                actor p2 npc Brock Onix
                |start
                |switch|p1a: Pikachu|Pikachu|100/100
                |switch|p2a: Onix|Onix|100/100
                |move|p1a: Pikachu|Growl|p2a: Onix
                |move|p2a: Onix|Tackle|p1a: Pikachu
                |-damage|p1a: Pikachu|60/100
                """);
        // The next move only waits out the 0.5 s hold of the last one ...
        double next = gap("chat: Pikachu used Growl!", "chat: Onix used Tackle!");
        assertTrue(next >= 0.45 && next < 0.9, "next move after " + next + " s");
        // ... while the target's line waits for the move animation (1 s).
        double target = gap("chat: Onix used Tackle!", "chat: Pikachu took damage.");
        assertTrue(target >= 0.9 && target < 1.4, "target's line after " + target + " s");
    }

    @Test
    void noLineWaitsMoreThanTwelveSeconds() throws IOException {
        // A mega evolution shot held 8 + 5 = 13 s.
        playWith("\"formShotSeconds\": 8, \"readingSeconds\": 5", """
                actor p1 player Ash Pikachu
                actor p2 npc Brock Onix
                |start
                |-mega|p2a: Onix|Onix|Onixite
                |turn|1
                """);
        double wait = gap("chat: mega: Onix", "chat: Turn 1");
        assertTrue(wait > 11.5 && wait < 12.4, "the next line waited " + wait + " s");
    }

    @Test
    void openingSendOutGivesItsOwnSwitchCue() throws IOException {
        // No holds, so the turn cuts away before the wild Rattata's send-out lands.
        playWith("\"switchShotSeconds\": 0, \"readingSeconds\": 0", """
                actor p1 player Ash Pikachu
                actor p2 wild Rattata Rattata
                |start
                |switch|p1a: Pikachu|Pikachu|100/100
                |switch|p2a: Rattata|Rattata|100/100
                |turn|1
                @wait 1
                """);
        List<CuePayload> cues = Play.cues();
        CuePayload turn = cues.stream().filter(c -> c.cueKind() == CueKind.TURN).findFirst().orElseThrow();
        List<CuePayload> after = cues.subList(cues.indexOf(turn) + 1, cues.size());
        assertEquals(1, after.size(), "cues after the turn: " + after);
        CuePayload sendOut = after.getFirst();
        assertEquals(CueKind.SWITCH, sendOut.cueKind());
        assertEquals("p2a", sendOut.owner().slot());
        assertTrue(sendOut.owner().entityId() >= 0, "the send-out names the Pokémon's entity");
        assertEquals(List.of(sendOut.owner()), sendOut.focus());
        // Pikachu's send-out landed inside its own switch shot: one shot, no second cue.
        assertEquals(1, cues.stream().filter(c -> c.cueKind() == CueKind.SWITCH && c.owner().slot().equals("p1a")).count());
    }

    @Test
    void trainerReactsToAFaintWithPokemonLeft() {
        Play.play("""
                actor p1 player Ash Pikachu Charmander
                actor p2 npc Brock Onix Geodude
                |start
                |switch|p1a: Pikachu|Pikachu|100/100
                |switch|p2a: Onix|Onix|100/100
                |faint|p2a: Onix
                |switch|p2a: Geodude|Geodude|100/100
                |faint|p2a: Geodude
                |turn|1
                |faint|p1a: Pikachu
                |win|Brock
                """);
        // Only Onix's faint: Geodude was Brock's last, and Pikachu's faint ends the battle.
        List<CuePayload> reactions = Play.cues().stream().filter(c -> c.cueKind() == CueKind.REACTION).toList();
        assertEquals(1, reactions.size(), Play.kinds().toString());
        CuePayload reaction = reactions.getFirst();
        assertEquals("left:1", reaction.extra());
        // The intro frames both trainers, side by side: Ash, then Brock.
        Anchor brock = Play.cues().getFirst().focus().stream().filter(a -> a.type() == Anchor.ACTOR).toList().get(1);
        assertEquals(brock, reaction.owner());
        assertEquals(List.of(brock), reaction.focus());
        // It comes between the faint and Geodude's switch.
        List<CueKind> kinds = Play.kinds();
        int at = kinds.indexOf(CueKind.REACTION);
        assertEquals(List.of(CueKind.FAINT, CueKind.REACTION, CueKind.SWITCH), kinds.subList(at - 1, at + 2));
    }
}
