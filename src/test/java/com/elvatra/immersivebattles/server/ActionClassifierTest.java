package com.elvatra.immersivebattles.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.elvatra.immersivebattles.net.CueKind;
import com.elvatra.immersivebattles.net.Tone;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The Showdown vocabulary: which cue each protocol line becomes. */
class ActionClassifierTest {

    static ActionInfo classify(String line, String from, String spread, String moveType) {
        String[] parts = line.split("\\|", -1);
        return ActionClassifier.classify(parts[0], List.of(parts).subList(1, parts.length), from, spread, moveType);
    }

    static ActionInfo classify(String line) { return classify(line, null, null, null); }

    static ActionInfo on(String id, CueKind kind, String owner, int tone, String extra, boolean residual) {
        return new ActionInfo(id, kind, owner, null, List.of(), tone, extra, residual);
    }

    static ActionInfo field(String id, int tone) { return on(id, CueKind.FIELD, null, tone, "", true); }

    @Test
    void linesMapToTheirCues() {
        assertEquals(new ActionInfo("move", CueKind.MOVE, "p1a", null, List.of("p2a", "p2b"), Tone.TYPE, "move:thunderbolt;type:electric", false),
                classify("move|p1a: Pikachu|Thunderbolt|p2a: Onix", null, "p2a, p2b", "electric"));
        assertEquals(new ActionInfo("move", CueKind.MOVE, "p2a", null, List.of("p1b", "p1a"), Tone.TYPE, "move:stealthrock", false),
                classify("move|p2a: Onix|Stealth Rock|p1a: Pikachu", null, "p1b,Brock", null));
        // Damage, heals and status land as hits, unless a non-move [from] makes them residual effects.
        assertEquals(on("-damage", CueKind.HIT, "p2a", Tone.DAMAGE, "hp:0.4", false), classify("-damage|p2a: Onix|40/100"));
        assertEquals(on("-damage", CueKind.HIT, "p2a", Tone.DAMAGE, "hp:0", false), classify("-damage|p2a: Onix|0 fnt"));
        assertEquals(on("-damage", CueKind.EFFECT, "p1a", Tone.DAMAGE, "hp:0.9", true), classify("-damage|p1a: Pikachu|90/100 par", "item: Life Orb", null, null));
        assertEquals(on("-heal", CueKind.HIT, "p1a", Tone.HEAL, "hp:0.5", false), classify("-heal|p1a: Pikachu|50/100", "move: Drain Punch", null, null));
        assertEquals(on("-heal", CueKind.EFFECT, "p1a", Tone.HEAL, "hp:0.5", true), classify("-heal|p1a: Pikachu|50/100", "item: Leftovers", null, null));
        assertEquals(on("-status", CueKind.HIT, "p1a", Tone.STATUS, "status:par", false), classify("-status|p1a: Pikachu|PAR"));
        // A miss belongs to the Pokémon that was missed, or the attacker when none is named.
        assertEquals(on("-miss", CueKind.HIT, "p2a", Tone.MISS, "", false), classify("-miss|p1a: Pikachu|p2a: Onix"));
        assertEquals(on("-miss", CueKind.HIT, "p1a", Tone.MISS, "", false), classify("-miss|p1a: Pikachu"));
        // Side conditions anchor to the side, from a side or a slot; without one they fall back to the field.
        assertEquals(new ActionInfo("-sidestart", CueKind.SIDE, null, "p2", List.of(), Tone.FIELD, "", true), classify("-sidestart|p2: Brock|move: Stealth Rock"));
        assertEquals(new ActionInfo("-sideend", CueKind.SIDE, null, "p1", List.of(), Tone.FIELD, "", true), classify("-sideend|p1a: Pikachu|Reflect"));
        assertEquals(field("-sidestart", Tone.FIELD), classify("-sidestart|Brock|Spikes"));
        // Lines without a slot become field cues.
        assertEquals(field("-weather", Tone.FIELD), classify("-weather|RainDance"));
        assertEquals(field("-damage", Tone.DAMAGE), classify("-damage|Brock|40/100"));
        assertEquals(field("-activate", Tone.FIELD), classify("-activate||move: Protect"));
        assertEquals(on("-activate", CueKind.HIT, "p2a", Tone.VOLATILE, "", false), classify("-activate|p2a: Onix|move: Protect"));
        // Battle-wide markers.
        assertEquals(new ActionInfo("turn", CueKind.TURN, null, null, List.of(), Tone.TURN, "turn:3", false), classify("turn|3"));
        assertEquals(new ActionInfo("win", CueKind.WIN, null, null, List.of(), Tone.WIN, "", false), classify("win|Ash"));
        assertEquals(new ActionInfo("start", CueKind.INTRO, null, null, List.of(), Tone.CAPTION, "", false), classify("start"));
        // Dynamax volatiles start and end a Dynamax cue; other volatiles are hits, or effects when residual.
        assertEquals(on("-start", CueKind.DYNAMAX, "p1a", Tone.DYNAMAX, "dynamax:start", false), classify("-start|p1a: Pikachu|Dynamax"));
        assertEquals(on("-end", CueKind.DYNAMAX, "p1a", Tone.DYNAMAX, "dynamax:end", false), classify("-end|p1a: Pikachu|Dynamax"));
        assertEquals(on("-start", CueKind.HIT, "p1a", Tone.VOLATILE, "", false), classify("-start|p1a: Pikachu|confusion"));
        assertEquals(on("-start", CueKind.EFFECT, "p1a", Tone.VOLATILE, "", true), classify("-start|p1a: Pikachu|confusion", "ability: Flame Body", null, null));
        // An unknown id naming a slot is a neutral effect; without a slot it is no cue at all.
        assertEquals(on("-zzz", CueKind.EFFECT, "p2b", Tone.NEUTRAL, "", true), classify("-zzz|p2b: Geodude"));
        assertSame(ActionInfo.NONE, classify("-zzz|Brock"));
        assertSame(ActionInfo.NONE, classify("player|p1|Ash"));
    }
}
