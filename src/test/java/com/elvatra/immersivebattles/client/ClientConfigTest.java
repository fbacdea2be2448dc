package com.elvatra.immersivebattles.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import standin.Game;
import standin.Play;

/** The client file Play writes before boot (close-up gaps 500 and 50) is clamped on load and rewritten whole. */
class ClientConfigTest {

    @Test
    void bootClampsTheCloseUpGapsAndRewritesTheFile() throws Exception {
        Play.configure();
        Game.boot();
        JsonObject file = JsonParser.parseString(Files.readString(
                Play.configDir().resolve("cobblemon_immersive_battles-client.json"))).getAsJsonObject();
        // A min of 500 comes down to 120, and the max of 50 is raised to the min.
        assertEquals(120.0, file.get("closeUpMinSeconds").getAsDouble());
        assertEquals(120.0, file.get("closeUpMaxSeconds").getAsDouble());
        assertEquals(1.5, file.get("victorySeconds").getAsDouble());
        assertEquals(22, file.size(), "every setting written back: " + file);
        assertTrue(file.get("cinematicFov").getAsBoolean());
    }
}
