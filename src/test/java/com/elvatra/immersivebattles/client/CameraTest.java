/*
 * Checks, frame by frame, where the client camera is during scripted battles. Each test builds a
 * script from actor lines, settings, protocol lines and @ directives, and runs it through play. It
 * then reads event times from the printed lines with at and checks every recorded frame between
 * two times against a predicate. The predicates rest on distance and off, the angle between the
 * camera's look direction and a point, and together they tell apart the player's own view, an
 * orbit around the arena centre, and shots framing one Pokémon. play must run before frames, which
 * reads the game it stores.
 */
package com.elvatra.immersivebattles.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvatra.immersivebattles.net.CueKind;

import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

import standin.Game;
import standin.Play;

/**
 * Where the player's camera is while a battle plays. Ash stands at (0, 64, 0) facing +Z,
 * his Pokémon at (0, 64, 3), the opponent's at (0, 64, 9).
 */
class CameraTest {

    /**
     * Points sit half a block above the feet positions in the class comment; CENTRE is the
     * midpoint of the two Pokémon, since z 3 and 9 average to 6.
     */
    private static final double[] MINE = {0, 64.5, 3}, THEIRS = {0, 64.5, 9}, CENTRE = {0, 64.5, 6};

    /**
     * Starts a battle, sends out one Pokémon per side and reaches turn 1; tests append their own
     * lines, and some replace Onix with Rattata.
     */
    private static final String OPENING = """
            |start
            |switch|p1a: Pikachu|Pikachu|100/100
            |switch|p2a: Onix|Onix|100/100
            |turn|1
            """;
    /**
     * Declares both sides before OPENING in most tests.
     */
    private static final String TRAINERS = "actor p1 player Ash Pikachu\nactor p2 npc Brock Onix\n";

    /**
     * Set by each play call, so each test replaces the game of the one before.
     */
    private static Game game;

    /** Boots first, so frame times and printed times share their start. */
    private static void play(String script) {
        // configure runs before boot so that boot loads the config written for the test.
        Play.configure();
        Game.boot();
        game = Play.play(script);
    }

    private static double at(String text) {
        // Takes the first printed line containing the text; getFirst throws if none does, which
        // fails the test.
        String line = Play.lines(text).getFirst();
        // The time sits between the first character and the first ']', so "[ 3.25] chat: ..."
        // gives " 3.25", trimmed to 3.25.
        return Double.parseDouble(line.substring(1, line.indexOf(']')).trim());
    }

    /** Frames from one printed time to just before another (printed times are rounded to 0.01 s). */
    private static List<Game.Frame> frames(double from, double to) {
        // The end is pulled in by 0.05 s so a frame just after a rounded printed time stays out:
        // from 2.00 to 3.00 keeps seconds in [2.00, 2.95).
        List<Game.Frame> frames = game.frames.stream().filter(f -> f.seconds() >= from && f.seconds() < to - 0.05).toList();
        // An empty window fails instead of letting all pass with nothing checked.
        assertFalse(frames.isEmpty(), "no frames from " + from + " to " + to);
        return frames;
    }

    private static void all(double from, double to, Predicate<Game.Frame> test, String what) {
        for (Game.Frame f : frames(from, to)) assertTrue(test.test(f), what + " at " + f);
    }

    private static double distance(Game.Frame f, double[] p) {
        // Treats pos's field_1352, field_1351 and field_1350 as x, y and z, matching the order of
        // MINE, THEIRS and CENTRE.
        return Math.sqrt(Math.pow(p[0] - f.pos().field_1352, 2) + Math.pow(p[1] - f.pos().field_1351, 2)
                + Math.pow(p[2] - f.pos().field_1350, 2));
    }

    /** Degrees between where the camera looks and the point. */
    private static double off(Game.Frame f, double[] p) {
        double yaw = Math.toRadians(f.yaw()), pitch = Math.toRadians(f.pitch());
        // Dots the unit look vector (-sin yaw·cos pitch, -sin pitch, cos yaw·cos pitch) with the
        // direction to p; a positive pitch looks down. From yaw 0 and pitch 0, a point 5 ahead
        // gives dot 1 and 0°, and a point 5 ahead and 5 to the +x side gives 0.707 and 45°.
        double dot = (-Math.sin(yaw) * Math.cos(pitch) * (p[0] - f.pos().field_1352) - Math.sin(pitch) * (p[1] - f.pos().field_1351)
                + Math.cos(yaw) * Math.cos(pitch) * (p[2] - f.pos().field_1350)) / distance(f, p);
        // Clamping to 1 keeps a rounding overshoot from turning acos into NaN.
        return Math.toDegrees(Math.acos(Math.min(1, dot)));
    }

    private static boolean playersView(Game.Frame f) {
        // Exact fov, yaw and pitch values, so any blended frame fails; the camera y of 65.62 is
        // 1.62 above Ash's feet at 64.
        return f.fov() == 70 && f.yaw() == 0 && f.pitch() == 0 && Math.abs(f.pos().field_1351 - 65.62) < 1e-3;
    }

    private static boolean orbiting(Game.Frame f) {
        // Looking within 3° of the centre from more than 8 blocks away; a close-up within 5 blocks
        // of a Pokémon fails this.
        return off(f, CENTRE) < 3 && distance(f, CENTRE) > 8;
    }

    private static boolean onScreen(Game.Frame f, double[] p) {
        // A cone of half the field of view, so at fov 70 a point up to 35° off still counts.
        return off(f, p) < f.fov() / 2;
    }

    private static boolean closeUpOn(Game.Frame f, double[] p) {
        return distance(f, p) < 5 && off(f, p) < 10;
    }

    @Test
    void cameraOrbitsFramesEachCueAndLingersOnTheWin() {
        play(TRAINERS + OPENING + """
                @wait 1.5
                |move|p1a: Pikachu|Thunderbolt|p2a: Onix
                |-damage|p2a: Onix|40/100
                @wait 5.8
                |win|Ash
                @wait 0.5
                @walk
                """);
        // Each time is the first printed line with that text, so the words must appear only once
        // in the run or name the earliest match.
        double turn = at("chat: Turn 1"), move = at("chat: Pikachu used"), hit = at("chat: Onix took damage.");
        double win = at("chat: Ash won the battle!"), walk = at("directive @walk");
        // From just after the first cue arrives until the walk, the camera never falls back to the
        // player's view.
        all(at("received CuePayload") + 0.1, walk, f -> !playersView(f), "the player's own view");
        List<Game.Frame> orbit = frames(turn + 0.1, move);
        all(turn + 0.1, move, CameraTest::orbiting, "not orbiting");
        // The yaw must move more than 3° between the first and last frames of the turn-to-move
        // window.
        assertTrue(Math.abs(orbit.getLast().yaw() - orbit.getFirst().yaw()) > 3, "the orbit stands still");
        all(move + 0.1, hit, f -> onScreen(f, MINE), "the mover off screen");
        // For 4.5 s after the hit, Onix stays on screen and the camera is not orbiting.
        all(hit + 0.1, hit + 4.5, f -> onScreen(f, THEIRS) && !orbiting(f), "the target off screen");
        // The hit shot runs out after 5 s.
        all(hit + 5.3, win, CameraTest::orbiting, "not back to orbit");
        // The battle is over, but the win shot stays until the player walks.
        all(win + 0.05, walk, f -> !playersView(f), "the linger cut short");
        // Between 0.25 s and 0.8 s after the walk, the player's exact view must be back.
        all(walk + 0.25, walk + 0.8, CameraTest::playersView, "the linger outlasted the walk");
    }

    @Test
    void closeUpsComeOnTheTimerAndOnAQuirk() {
        // Gaps of 1 s are set before the battle, yet the checks expect the first timed close-up
        // only after about 3 s of orbit. Raising both gaps to 120 after 4.5 s keeps the timer from
        // firing near the quirk, so the close-up checked there can only come from the quirk.
        play(TRAINERS + "@settings closeUpMinSeconds=1 closeUpMaxSeconds=1\n" + OPENING + """
                @wait 4.5
                @settings closeUpMinSeconds=120 closeUpMaxSeconds=120
                @wait 5.5
                @quirk p2a
                """);
        double turn = at("chat: Turn 1"), quirk = at("directive @quirk");
        all(turn + 0.2, turn + 2.9, CameraTest::orbiting, "a close-up within 3 s of the cut");
        // A single frame close on either Pokémon is enough, since the timer does not say which one
        // it picks.
        assertTrue(frames(turn + 3, turn + 4.4).stream().anyMatch(f -> closeUpOn(f, MINE) || closeUpOn(f, THEIRS)),
                "no close-up on the timer");
        all(quirk - 1, quirk, CameraTest::orbiting, "not orbiting before the quirk");
        // The quirk names p2a, so the close-up has to be on Onix at THEIRS.
        all(quirk + 0.2, quirk + 3, f -> closeUpOn(f, THEIRS), "no close-up on the quirking Onix");
    }

    @Test
    void captureHasItsShotUntilAfterTheCatch() {
        play("actor p1 player Ash Pikachu\nactor p2 wild Rattata Rattata\n" + OPENING.replace("Onix", "Rattata") + """
                @wait 0.5
                @capture p2a
                """);
        double capture = at("directive @capture");
        all(capture - 0.4, capture, CameraTest::orbiting, "not orbiting before the capture");
        // Within 4 blocks of Rattata at THEIRS, and with it on screen.
        all(capture + 0.3, capture + 2.9, f -> distance(f, THEIRS) < 4 && onScreen(f, THEIRS), "the capture not framed");
        // The ball is caught 3 s in; the shot holds on it 1.5 s more.
        all(capture + 0.3, capture + 4.4, f -> distance(f, THEIRS) < 4, "the capture shot ended early");
        // The catch at 3 s plus the 1.5 s hold ends the shot at 4.5 s, and this window starts 0.3
        // s after that.
        all(capture + 4.8, capture + 6, CameraTest::orbiting, "the capture shot did not end");
    }

    @Test
    void toggleKeyTurnsTheCameraOffAndOn() {
        play(TRAINERS + OPENING + """
                @wait 0.5
                @key toggle
                @wait 3.2
                |move|p1a: Pikachu|Thunderbolt|p2a: Onix
                |-damage|p2a: Onix|40/100
                |move|p2a: Onix|Tackle|p1a: Pikachu
                |-damage|p1a: Pikachu|60/100
                @key toggle
                @wait 1
                """);
        // The action bar messages mark each press of the toggle key.
        double off = at("action bar: Immersive Battles: Off"), on = at("action bar: Immersive Battles: On");
        all(off - 0.4, off, f -> !playersView(f), "the camera was not on");
        // Between the two presses the camera shows the player's own view in every frame.
        all(off + 0.1, on, CameraTest::playersView, "the camera stayed on");
        all(on + 0.2, on + 1, f -> !playersView(f), "the camera stayed off");
        // The server heard that no battle is wanted and stopped pacing this one.
        double lines = at("chat: Pikachu took damage.") - at("chat: Pikachu used");
        // Under 0.5 s between the move and its damage line shows that no animation wait was added.
        assertTrue(lines < 0.5, "the battle was still paced: " + lines + " s");
    }

    @Test
    void switchedOffKindLeavesTheCameraAlone() {
        // Wild battles are switched off before the battle starts, then switched back on after 1.5
        // s of play.
        play("actor p1 player Ash Pikachu\nactor p2 wild Rattata Rattata\n@settings wildBattles=false\n"
                + OPENING.replace("Onix", "Rattata") + """
                |move|p1a: Pikachu|Thunderbolt|p2a: Rattata
                |-damage|p2a: Rattata|40/100
                @wait 1.5
                @settings wildBattles=true
                """);
        double back = at("directive @settings wildBattles=true");
        // The HIT cue shows the server still sent cues; only the client left the camera alone.
        assertTrue(Play.kinds().contains(CueKind.HIT), "the cues did not come: " + Play.kinds());
        all(0, back, CameraTest::playersView, "the camera was taken");
        all(back + 0.3, back + 2, f -> !playersView(f), "the camera did not come back with the setting");
    }

    @Test
    void localSpectatorWatchesUntilSpectatedBattlesIsOff() {
        play("actor p1 player Red Pikachu\nactor p2 player Blue Onix\nspectator Lyra local\n" + OPENING + """
                |move|p1a: Pikachu|Thunderbolt|p2a: Onix
                |-damage|p2a: Onix|40/100
                @wait 1
                @settings spectatedBattles=false
                @wait 3.2
                |move|p2a: Onix|Tackle|p1a: Pikachu
                |-damage|p1a: Pikachu|60/100
                @wait 1
                """);
        double move = at("chat: Pikachu used"), hit = at("chat: Onix took damage."), off = at("directive @settings");
        assertTrue(hit - move > 0.7, "the spectator's cues did not pace the battle: " + (hit - move) + " s");
        // The hit shot for Lyra keeps Onix on screen with a field of view narrower than the
        // player's 70.
        all(hit + 0.1, off, f -> onScreen(f, THEIRS) && f.fov() < 70, "the hit not framed for the spectator");
        // The server polls what viewers want every 3 s.
        assertTrue(at("chat: Pikachu took damage.") - at("chat: Onix used") < 0.5, "the battle was still paced");
        // Lyra's own view: from (8, 64, 6), facing the arena.
        all(off + 0.3, off + 1.5, f -> f.fov() == 70 && f.yaw() == 90 && f.pos().field_1352 == 8, "the camera was taken");
        // The battle must have been logged with kind=SPECTATING.
        assertFalse(Play.lines("kind=SPECTATING").isEmpty(), "not watched as a spectator");
    }

    @Test
    void cameraStaysInsideAPen() {
        // Floor, walls 4 blocks behind both sides and 7 along both flanks, roof 6 blocks up.
        play("actor p1 player Ash Pikachu\nactor p2 wild Rattata Rattata\n" + """
                block -7 63 -4 7 63 16
                block -7 64 -4 7 69 -4
                block -7 64 16 7 69 16
                block -7 64 -4 -7 69 16
                block 7 64 -4 7 69 16
                block -7 70 -4 7 70 16
                """ + OPENING.replace("Onix", "Rattata") + """
                @wait 3
                |move|p1a: Pikachu|Thunderbolt|p2a: Rattata
                |-damage|p2a: Rattata|40/100
                """);
        // Walls at x -7 and 7 occupy [-7,-6) and [7,8), so the inside runs from -6 to below 7.
        // Likewise the floor at 63 and roof at 70 leave y in [64,70), and walls at z -4 and 16
        // leave z in [-3,16).
        all(0, at("chat: Rattata took damage.") + 2, f -> f.pos().field_1352 >= -6 && f.pos().field_1352 < 7 && f.pos().field_1351 >= 64
                && f.pos().field_1351 < 70 && f.pos().field_1350 >= -3 && f.pos().field_1350 < 16, "the camera left the pen");
    }
}
