/*
 * Checks that the server config file is written back whole at boot, and that a hand edit is loaded
 * when a battle starts, clamped and saved again. The intro cue's hold proves the start really used
 * the clamped value. The finally block puts the fast config text back so later tests start from
 * it.
 */
package com.elvatra.immersivebattles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvatra.immersivebattles.net.CueKind;
import com.elvatra.immersivebattles.net.CuePayload;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.Game;
import standin.Play;

/** The server config is written back whole at init, and a later server start loads a hand edit, clamped. */
class ServerConfigTest {

    @Test
    void serverStartLoadsClampsAndWritesBackAnEdit() throws Exception {
        Play.configure();
        Game.boot();
        // The config path is shared with the other tests through Play.configDir(), so leaving an
        // edit behind would change their timings.
        Path file = Play.configDir().resolve("cobblemon_immersive_battles.json");
        JsonObject booted = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(12, booted.size(), "every setting written back: " + booted);
        assertEquals(0.6, booted.get("introSeconds").getAsDouble(), 1e-6);
        // Three edits, each out of range: a NaN intro, a 99-second minimum shot and a negative
        // reading time. The assertions below show them clamped to 0, 5 and 0.
        Files.writeString(file, Play.FAST_SERVER.replace("\"introSeconds\": 0.6", "\"introSeconds\": NaN")
                .replace("\"minShotSeconds\": 0.4", "\"minShotSeconds\": 99")
                .replace("\"readingSeconds\": 0.1", "\"readingSeconds\": -1"));
        try {
            // The edited file is read when the server starts inside this play, not at the earlier
            // boot.
            Play.play("""
                    actor p1 player Ash Pikachu
                    actor p2 npc Brock Onix
                    |start
                    """);
            JsonObject written = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            assertEquals(0.0, written.get("introSeconds").getAsDouble());
            assertEquals(5.0, written.get("minShotSeconds").getAsDouble());
            assertEquals(0.0, written.get("readingSeconds").getAsDouble());
            // An untouched setting keeps its value from the fast text, so clamping one field
            // leaves the others alone.
            assertEquals(0.4, written.get("faintShotSeconds").getAsDouble(), 1e-6);
            assertTrue(written.get("trainerReactions").getAsBoolean());
            CuePayload intro = Play.cues().getFirst();
            assertEquals(CueKind.INTRO, intro.cueKind());
            // A 0-second intro after clamping becomes a hold of 0 ms on the first cue.
            assertEquals(0, intro.holdMs(), "the start used the edited, clamped intro length");
        } finally {
            Files.writeString(file, Play.FAST_SERVER);
        }
    }
}
