/*
 * Plays one scripted trainer battle once, in play(), while a watcher thread records every distinct
 * complete version of the client config file. Each test then reads back the recorded output lines
 * and rendered frames. The script mixes battle lines with @wait and @settings directives, and
 * tests find each phase by searching for those exact directive lines. Geometry helpers rebuild
 * view rays and screen projections from frame poses to check the listener position, the orbit and
 * where plates are drawn.
 */
package com.elvatra.immersivebattles.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_243;
import net.minecraft.class_332;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;
import standin.Out;
import standin.Play;

/**
 * One trainer battle played through the host, read back as the player saw and heard it: settings,
 * FOV, ear, plates, log hiding, model bounds, debug summary.
 */
class BattleViewTest {
    /**
     * Cinematic FOV is off for the Tackle right after the faint. Trainer battles are then off,
     * with a 2 s victory, until the weather line, where both are restored. Tests look up these
     * exact directive strings, so editing them means editing those lookups.
     */
    static final String SCRIPT = """
            actor p1 player Ash Pikachu
            actor p2 npc Brock Onix Geodude
            |start
            |switch|p1a: Pikachu|Pikachu|100/100
            |switch|p2a: Onix|Onix|100/100
            |turn|1
            @wait 3
            |move|p1a: Pikachu|Thunderbolt|p2a: Onix
            |-damage|p2a: Onix|40/100
            |move|p1a: Pikachu|Thunderbolt|p2a: Onix
            |-damage|p2a: Onix|0 fnt
            |faint|p2a: Onix
            |switch|p2a: Geodude|Geodude|100/100
            @settings cinematicFov=false
            |move|p2a: Geodude|Tackle|p1a: Pikachu
            |-damage|p1a: Pikachu|80/100
            @settings cinematicFov=true trainerBattles=false victorySeconds=2
            @wait 3.5
            |move|p1a: Pikachu|Thunderbolt|p2a: Geodude
            |-damage|p2a: Geodude|50/100
            |move|p2a: Geodude|Tackle|p1a: Pikachu
            |-damage|p1a: Pikachu|60/100
            @settings trainerBattles=true victorySeconds=1.5
            |-weather|RainDance
            """;
    /**
     * Group 6 is the FOV, and groups 4 and 5 are yaw and pitch.
     */
    static final Pattern CAMERA = Pattern.compile("camera \\(([-\\d.]+), ([-\\d.]+), ([-\\d.]+)\\) yaw=([-\\d.]+) pitch=([-\\d.]+) fov=([-\\d.]+)");
    static final Path CLIENT_FILE = Play.configDir().resolve("cobblemon_immersive_battles-client.json");
    static Game game;
    /**
     * Output lines with their first nine characters, the time column, cut off.
     */
    static List<String> lines;
    /** Every complete version of the client config file seen while the battle played. */
    static final List<JsonObject> saved = new CopyOnWriteArrayList<>();
    /**
     * Volatile so the watcher thread sees the stop flag set by the test thread.
     */
    static volatile boolean watching;

    @BeforeAll
    static void play() throws Exception {
        Play.configure();
        watching = true;
        Thread watcher = new Thread(() -> {
            // last holds the previous text, so each version is added only once.
            String last = "";
            while (watching) {
                try {
                    String text = Files.readString(CLIENT_FILE);
                    if (!text.equals(last)) saved.add(JsonParser.parseString(text).getAsJsonObject());
                    last = text;
                } catch (Exception halfWritten) {
                    last = "";
                }
                // Polls about every 15 ms.
                LockSupport.parkNanos(15_000_000L);
            }
        });
        watcher.start();
        try {
            game = Play.play(SCRIPT);
        } finally {
            watching = false;
            watcher.join();
        }
        lines = Out.LINES.stream().map(l -> l.substring(9)).toList();
    }

    static double time(String line) {
        // Looks up the same index in Out.LINES and parses characters 1 to 6 as seconds; a line
        // that appears twice resolves to its first occurrence.
        return Double.parseDouble(Out.LINES.get(lines.indexOf(line)).substring(1, 7).trim());
    }

    static int index(String start, int from) {
        // Searching from a found index plus one gives the next match; no match fails the test.
        for (int i = from; i < lines.size(); i++) if (lines.get(i).startsWith(start)) return i;
        throw new AssertionError("no line " + start);
    }

    static String cueKind(String line) {
        // Returns a received cue's numeric kind, or null for any other line.
        Matcher m = Pattern.compile("received CuePayload\\[.*?kind=(\\d+)").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    static JsonObject lang() throws Exception {
        // Expected labels come from the shipped English lang file, so renaming a label does not
        // break the test.
        try (var in = BattleViewTest.class.getResourceAsStream("/assets/cobblemon_immersive_battles/lang/en_us.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    void settingsScreenShowsTheGroupsAndClosingSavesAndSendsTheMask() throws Exception {
        JsonObject lang = lang();
        String key = "cobblemon_immersive_battles.config.";
        Map<String, List<String>> groups = new LinkedHashMap<>();
        groups.put("battles", List.of("enabled", "wildBattles", "notableWildBattles", "trainerBattles", "pvpBattles", "spectatedBattles"));
        groups.put("shots", List.of("introFlyover", "captureCamera", "victoryShot", "victorySeconds", "idleAnimationCloseUps",
                "closeUpSeconds", "closeUpMinSeconds", "closeUpMaxSeconds", "orbitDegreesPerSecond", "cinematicFov"));
        groups.put("effects", List.of("cameraShake", "shakeStrength", "impactPunch"));
        groups.put("text", List.of("bannerScale", "healthLines", "hideLogWhileActionsPlay"));
        // After the title, each group heading is followed by its option rows in exactly this
        // order, and at advances one line per heading and per row.
        int at = index("screen \"", 0);
        assertEquals("screen \"" + lang.get(key + "title").getAsString() + "\"", lines.get(at));
        for (var group : groups.entrySet()) {
            assertEquals("  [" + lang.get(key + group.getKey()).getAsString() + "]", lines.get(++at));
            for (String option : group.getValue()) {
                String row = lines.get(++at);
                assertTrue(row.startsWith("  " + lang.get(key + option).getAsString() + ": "), row);
            }
        }
        int change = lines.indexOf("directive @settings cinematicFov=true trainerBattles=false victorySeconds=2");
        // The first "set Victory" row after the directive shows the new 2-second value.
        assertEquals("  set Victory Shot Length: 2.0s", lines.get(index("  set Victory", change)));
        // Closing the screen saved the new values; the restore later saved the old ones again.
        assertTrue(saved.stream().anyMatch(j -> j.has("trainerBattles") && !j.get("trainerBattles").getAsBoolean()
                && j.get("victorySeconds").getAsDouble() == 2.0), saved.toString());
        // The file at the end holds the restored true and 1.5 from the last @settings line.
        JsonObject now = JsonParser.parseString(Files.readString(CLIENT_FILE)).getAsJsonObject();
        assertTrue(now.get("trainerBattles").getAsBoolean());
        assertEquals(1.5, now.get("victorySeconds").getAsDouble());
        // The mask reached the server: the first move's hit waited for its shot, the moves after it ran straight through.
        List<Double> moves = new ArrayList<>(), ungated = new ArrayList<>();
        // Cues before the 3.5 s wait belong to the gated phase, and those after it come with
        // trainer battles off; kind 10 is left out of the ungated list.
        int restored = index("directive @wait 3.5", 0);
        for (int i = 0; i < lines.size(); i++) {
            String kind = cueKind(lines.get(i));
            if (kind == null) continue;
            if (i < restored && (kind.equals("2") || kind.equals("3"))) moves.add(time(lines.get(i)));
            if (i > restored && !kind.equals("10")) ungated.add(time(lines.get(i)));
        }
        // More than 0.4 s between the first two move cues shows the second waited for its shot.
        assertTrue(moves.get(1) - moves.get(0) > 0.4, moves.toString());
        assertEquals(4, ungated.size());
        // Four ungated cues arriving within 0.25 s of each other show nothing waited.
        assertTrue(ungated.getLast() - ungated.getFirst() < 0.25, ungated.toString());
    }

    @Test
    void fovFollowsTheShotsAndIsThePlayersOwnWithCinematicFovOff() {
        // Camera lines from the first cue up to "off" give the shot FOVs, and lines between "off"
        // and "on" go into plain.
        int off = lines.indexOf("directive @settings cinematicFov=false");
        int on = index("directive @settings cinematicFov=true", off);
        Set<Double> shots = new TreeSet<>();
        List<Matcher> plain = new ArrayList<>();
        for (int i = index("received CuePayload", 0); i < on; i++) {
            Matcher m = CAMERA.matcher(lines.get(i));
            if (!m.find()) continue;
            if (i < off) shots.add(Double.parseDouble(m.group(6)));
            else plain.add(m);
        }
        // No shot used 70, the FOV expected of the player's own view, and at least three different
        // FOVs appeared.
        assertFalse(shots.contains(70.0), shots.toString());
        assertTrue(shots.size() >= 3, shots.toString());
        assertTrue(plain.size() > 3);
        for (Matcher m : plain) {
            assertEquals("70.0", m.group(6), m.group());
            // Yaw and pitch both zero would be the player's own camera, so they must not both be
            // zero here.
            assertFalse(m.group(4).equals("0.0") && m.group(5).equals("0.0"), "the battle camera, not the player's: " + m.group());
        }
    }

    /**
     * field_1352, field_1351 and field_1350 are used as x, y and z, the same order the screen
     * projection subtracts them in.
     */
    static double[] v(class_243 p) { return new double[] {p.field_1352, p.field_1351, p.field_1350}; }

    static double dist(double[] a, double[] b) { return Math.sqrt(Math.pow(a[0] - b[0], 2) + Math.pow(a[1] - b[1], 2) + Math.pow(a[2] - b[2], 2)); }

    static double[] forward(Game.Frame f) {
        double yaw = Math.toRadians(f.yaw()), pitch = Math.toRadians(f.pitch());
        // Direction from yaw and pitch in degrees: yaw 0 and pitch 0 give (0, 0, 1), and a
        // positive pitch points down.
        return new double[] {-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch)};
    }

    static double dot(double[] a, double[] b) { return a[0] * b[0] + a[1] * b[1] + a[2] * b[2]; }

    @Test
    void listenerSitsAtTheEarWhileTheCameraIsActive() {
        // The orbit after the first turn: the log is up and the camera stands back from the arena.
        List<Game.Frame> orbit = new ArrayList<>();
        // Takes the first run of frames where the log pane is shown and the listener sits more
        // than 0.01 away from the camera, stopping at the first frame after that run.
        for (Game.Frame f : game.frames) {
            boolean far = dist(v(f.pos()), v(f.listener())) > 0.01;
            if (f.pane() && far) orbit.add(f);
            else if (!orbit.isEmpty()) break;
        }
        // Frame 5 skips the start of the run, and the two frames must be over 1.5 s apart so their
        // rays are far from parallel.
        Game.Frame a = orbit.get(5), b = orbit.getLast();
        assertTrue(b.seconds() - a.seconds() > 1.5);
        // The look point is where the two view rays of the slowly turning orbit meet.
        double[] p1 = v(a.pos()), d1 = forward(a), p2 = v(b.pos()), d2 = forward(b), w = new double[3];
        for (int i = 0; i < 3; i++) w[i] = p1[i] - p2[i];
        // Closest points of the lines p1 + t1·d1 and p2 + t2·d2 with unit directions: bb is the
        // cosine between them, and den = 1 − bb² approaches zero for parallel rays.
        double bb = dot(d1, d2), d = dot(d1, w), e = dot(d2, w), den = 1 - bb * bb;
        double t1 = (bb * e - d) / den, t2 = (e - bb * d) / den;
        double[] q1 = new double[3], q2 = new double[3], look = new double[3];
        for (int i = 0; i < 3; i++) {
            q1[i] = p1[i] + t1 * d1[i];
            q2[i] = p2[i] + t2 * d2[i];
            look[i] = (q1[i] + q2[i]) / 2;
        }
        // The midpoint counts as the look point only if the two closest points nearly coincide.
        assertTrue(dist(q1, q2) < 0.01, "rays meet");
        for (Game.Frame f : List.of(a, b)) {
            double[] pos = v(f.pos()), ear = v(f.listener());
            assertTrue(dist(pos, look) > 6.5);
            // The ear sits 6 blocks from the look point, on the straight segment to the camera,
            // which stands more than 6.5 blocks away.
            assertEquals(6.0, dist(ear, look), 0.01);
            assertEquals(dist(pos, look), dist(pos, ear) + dist(ear, look), 0.01, "between camera and look point");
        }
        // With trainer battles switched off the camera is the player's own, and so is the listener.
        List<Game.Frame> own = game.frames.stream().filter(f -> f.yaw() == 0 && f.pitch() == 0 && f.fov() == 70).toList();
        assertTrue(own.size() > 20);
        for (Game.Frame f : own) assertEquals(0, dist(v(f.pos()), v(f.listener())), 1e-9);
    }

    /** Where a world point lands on the 640x360 GUI screen in that frame. */
    static double[] screen(Game.Frame f, double x, double y, double z) {
        // The view rotates by pitch, then by yaw plus 180°; the projection uses the frame's FOV at
        // 16:9. Clip coordinates are divided by w and mapped onto a 640×360 GUI with y flipped.
        Matrix4f view = new Matrix4f().rotationX((float) Math.toRadians(f.pitch())).rotateY((float) Math.toRadians(f.yaw() + 180f));
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(f.fov()), 1920f / 1080f, 0.05f, 1024f);
        Vector4f p = new Vector4f((float) (x - f.pos().field_1352), (float) (y - f.pos().field_1351), (float) (z - f.pos().field_1350), 1);
        projection.mul(view).transform(p);
        return new double[] {(p.x / p.w * 0.5 + 0.5) * 640, (0.5 - p.y / p.w * 0.5) * 360};
    }

    /** The extent of the plate whose rows are drawn at {@code x}: widest row, first row's y, last row's y. */
    static double[] plate(Game.Frame f, double x) {
        // Width starts at 0, top at MAX_VALUE so the first row lowers it, and bottom at 0.
        double[] p = {0, Double.MAX_VALUE, 0};
        for (class_332.Drawn t : f.texts()) {
            if (t.x() != x) continue;
            // Width is estimated at 6 GUI pixels per character.
            p[0] = Math.max(p[0], t.text().length() * 6);
            p[1] = Math.min(p[1], t.y());
            p[2] = Math.max(p[2], t.y());
        }
        return p;
    }

    /** Whether the renderer left this plate where its anchor put it: off the screen edges, and too far from other plates to be pushed. */
    static boolean unmoved(Game.Frame f, double x) {
        double[] a = plate(f, x);
        // A plate within 20 px of either side, 12 px of the top or 30 px of the bottom may have
        // been pushed, so it is not counted as unmoved.
        if (x < 20 || x + a[0] > 620 || a[1] < 12 || a[2] > 330) return false;
        return f.texts().stream().allMatch(t -> {
            double[] b = plate(f, t.x());
            // Every other plate must be more than 14 px clear sideways, or more than 25 px clear
            // above or below.
            return t.x() == x || t.x() + b[0] + 14 < x || t.x() - 14 > x + a[0] || b[1] - a[2] > 25 || a[1] - b[2] > 25;
        });
    }

    /** In every frame the plate was left in place, its text is centred over the projected head and just above it. */
    static void assertOver(String text, double x, double y, double z) {
        int checked = 0;
        for (Game.Frame f : game.frames) {
            for (class_332.Drawn row : f.texts()) {
                if (!row.text().equals(text) || !unmoved(f, row.x())) continue;
                double[] head = screen(f, x, y, z);
                // The plate's centre, its x plus half its width, must be within 8 px of the
                // projected point, and the row must sit less than 60 px above it.
                assertEquals(head[0], row.x() + plate(f, row.x())[0] / 2, 8, text + " at " + f.seconds());
                assertTrue(row.y() < head[1] && row.y() > head[1] - 60, text + " at " + row.y() + ", head at " + head[1]);
                checked++;
            }
        }
        // At least one frame must have been checked, so the assertion cannot pass with nothing
        // compared.
        assertTrue(checked > 0, text);
    }

    @Test
    void platesCarryMoveHealthAndReactionLinesAndCaptionsSitAtTheTop() {
        // The move line sits over the point at z 3, Onix's health line over z 9, and the trainer's
        // reaction over the higher point at z 12.
        assertOver("Pikachu used Thunderbolt!", 0, 65.4, 3);
        assertOver("Onix lost 60% of its health!", 0, 65.4, 9);
        // Some frame shows the damage line and the health line together, so both were drawn on one
        // plate.
        assertTrue(game.frames.stream().anyMatch(f -> f.texts().stream().map(class_332.Drawn::text).toList()
                .containsAll(List.of("Onix took damage.", "Onix lost 60% of its health!"))));
        assertOver("Brock is down to their last", 0, 66.65, 12);
        class_332.Drawn caption = game.frames.stream().flatMap(f -> f.texts().stream())
                .filter(t -> t.text().equals("weather: RainDance") && t.alpha() == 255).findFirst().orElseThrow();
        // A full-alpha caption is centred on x 320, its x plus half its 6-px-per-character width,
        // within 4 px, and is drawn near the top.
        assertEquals(320, caption.x() + "weather: RainDance".length() * 3, 4);
        assertTrue(caption.y() < 30);
    }

    /** Each widget's drawn/hidden state as last printed before line {@code end}. */
    static Map<String, String> widgetsAt(int end) {
        // Replays the printed widget lines up to end, so each widget's last printed state wins.
        Map<String, String> state = new HashMap<>();
        for (String line : lines.subList(0, end)) {
            for (String widget : List.of("battle log pane", "BattleExtras log", "BattleExtras overlay")) {
                if (line.startsWith(widget + " ")) state.put(widget, line.substring(widget.length() + 1));
            }
        }
        return state;
    }

    /** The widgets as the frame after the first cue of that kind printed them. */
    static Map<String, String> widgetsAfterCue(String kind) {
        // Stops at the second camera line after the first cue of the kind, so the widget lines of
        // the frame drawn after the cue are included.
        int i = 0;
        while (!kind.equals(cueKind(lines.get(i)))) i++;
        return widgetsAt(index("camera", index("camera", i) + 1));
    }

    @Test
    void logsHideDuringActionShotsAndOverlaysDuringCloseShots() {
        Map<String, String> hidden = Map.of("battle log pane", "hidden", "BattleExtras log", "hidden", "BattleExtras overlay", "hidden");
        // Switch and move shots hide all three widgets, the orbit after a turn draws all three,
        // and a field shot hides only the two logs.
        assertEquals(hidden, widgetsAfterCue("7"), "switch");
        assertEquals(Map.of("battle log pane", "drawn", "BattleExtras log", "drawn", "BattleExtras overlay", "drawn"),
                widgetsAfterCue("12"), "orbit after the turn");
        assertEquals(hidden, widgetsAfterCue("2"), "move");
        assertEquals(Map.of("battle log pane", "hidden", "BattleExtras log", "hidden", "BattleExtras overlay", "drawn"),
                widgetsAfterCue("10"), "field shot");
    }

    static String debug() {
        // The summary is a single output line with embedded newlines, which is why the checks
        // below look for "\npose".
        return lines.stream().filter(l -> l.startsWith("Director.debug():")).findFirst().orElseThrow();
    }

    @Test
    void modelBoundsAreMeasuredFromTheDrawnModel() {
        // The stand-in draws a 0.8 body and a 0.4 head on a 1.0-tall, 0.8-wide hitbox.
        String debug = debug();
        Matcher m = Pattern.compile("#\\d+ body-frame x -0\\.40\\.\\.0\\.40 y 0\\.00\\.\\.1\\.20 z -0\\.40\\.\\.0\\.40 head 1\\.20").matcher(debug);
        int tracks = 0;
        while (m.find()) tracks++;
        // Exactly two tracked models match these measured bounds, which differ from the 1.0-tall
        // hitbox.
        assertEquals(2, tracks, debug);
    }

    @Test
    void debugListsStateAndHistory() {
        String debug = debug();
        // The summary describes the end of the script: the field shot from the weather line, with
        // the last Tackle's cue, hit shot and damage line, and the rain caption, kept in the
        // history.
        assertTrue(debug.contains("active=true kind=TRAINER battle=true serverDriven=true shot=FIELD"), debug);
        assertTrue(debug.contains("\npose ") && debug.contains(" fov="), debug);
        assertTrue(debug.contains("cue MOVE #"), debug);
        assertTrue(debug.contains("owner=p2a focus=[p2a] move:tackle;type:normal;targets:p1a"), debug);
        assertTrue(debug.contains("shot HIT focus=[p1a]"), debug);
        assertTrue(debug.contains("line [p1a] Pikachu took damage."), debug);
        assertTrue(debug.contains("cue FIELD #"), debug);
        assertTrue(debug.contains("line [caption] weather: RainDance"), debug);
    }
}
