package com.elvatra.immersivebattles.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.Play;

/** The battle kinds a player switched off reach the server, which then plays those battles unslowed. */
class PreferencesTest {

    /** A trainer battle: gated, its lines take about five seconds (intro, landing, holds, animations). */
    private static final String TRAINER_BATTLE = """
            actor p1 player Ash Pikachu
            actor p2 npc Brock Onix
            %s
            |start
            |switch|p1a: Pikachu|Pikachu|100/100
            |switch|p2a: Onix|Onix|100/100
            |move|p1a: Pikachu|Thunderbolt|p2a: Onix
            |-damage|p2a: Onix|40/100
            |move|p2a: Onix|Tackle|p1a: Pikachu
            |-damage|p1a: Pikachu|60/100
            @settings trainerBattles=true
            """;

    static double at(String text) {
        String line = Play.lines(text).getFirst();
        return Double.parseDouble(line.substring(1, line.indexOf(']')).trim());
    }

    /** Seconds from the first chat line of the battle to its last. */
    private static double playTime() {
        return at("chat: Pikachu took damage.") - at("chat: Ash sent out Pikachu!");
    }

    @Test
    void kindSwitchedOffInSettingsIsNotSlowed() {
        Play.play(TRAINER_BATTLE.formatted("@settings trainerBattles=false"));
        assertTrue(playTime() < 1.0, "the server still paced a battle nobody wants: " + playTime() + " s");
    }

    @Test
    void joinSendsTheStoredPreferences() {
        // Switched off at the end of one visit (the server forgets that player on disconnect) ...
        Play.play("""
                actor p1 player Ash Pikachu
                actor p2 npc Brock Onix
                @settings trainerBattles=false
                """);
        // ... so only the next join can tell the server about it.
        Play.play(TRAINER_BATTLE.formatted(""));
        assertTrue(playTime() < 1.0, "the join did not send the preferences: " + playTime() + " s");
    }
}
