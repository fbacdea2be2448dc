/* Test helper: plays a battle script through the stand-in game with short shot times, and reads what the player got. */
package standin;

import com.elvatra.immersivebattles.net.CueKind;
import com.elvatra.immersivebattles.net.CuePayload;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public final class Play {
    /** Server timings short enough that a battle plays in seconds. */
    public static final String FAST_SERVER = """
            {"minShotSeconds": 0.4, "introSeconds": 0.6, "switchShotSeconds": 0.4, "faintShotSeconds": 0.4,
             "formShotSeconds": 0.4, "dynamaxShotSeconds": 0.4, "readingSeconds": 0.1, "reactionShotSeconds": 0.4,
             "maxMoveAnimationWaitSeconds": 6.0}""";
    /** Client settings with no random close-ups in a short battle: both gaps are out of range on purpose, and load clamps them to 120 (ClientConfigTest). */
    public static final String QUIET_CLIENT = """
            {"closeUpMinSeconds": 500, "closeUpMaxSeconds": 50, "victorySeconds": 1.5}""";

    private static boolean configured;

    private Play() {}

    public static Path configDir() { return Path.of("config").toAbsolutePath(); }

    /** Writes the short-timing config files once, before the game first boots. */
    public static void configure() {
        if (configured) return;
        configured = true;
        try {
            Files.createDirectories(configDir());
            Files.writeString(configDir().resolve("cobblemon_immersive_battles.json"), FAST_SERVER);
            Files.writeString(configDir().resolve("cobblemon_immersive_battles-client.json"), QUIET_CLIENT);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Opens the world, plays the script through and disconnects; the game keeps its frames. */
    public static Game play(String script) {
        configure();
        Out.quiet = true;
        Game game = new Game(List.of(script.split("\n")));
        try {
            game.run();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return game;
    }

    /** The cues the client received in the last run, decoded. */
    public static List<CuePayload> cues() {
        return Out.RECEIVED.stream().filter(CuePayload.class::isInstance).map(CuePayload.class::cast).toList();
    }

    public static List<CueKind> kinds() {
        return cues().stream().map(CuePayload::cueKind).toList();
    }

    /** Printed lines of the last run that contain the text. */
    public static List<String> lines(String containing) {
        return Out.LINES.stream().filter(l -> l.contains(containing)).toList();
    }
}
