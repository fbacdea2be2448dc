/* Part of the stand-in host: what a player would see and hear, printed with the time since the run started, and kept for whoever drives the run. */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Out {
    public static final List<String> LINES = new ArrayList<>();
    /** Every payload the client received, as decoded from the bytes its codec wrote. */
    public static final List<Object> RECEIVED = new ArrayList<>();
    private static long start = System.nanoTime();
    public static boolean quiet;

    private Out() {}

    public static void restart() {
        LINES.clear();
        RECEIVED.clear();
        start = System.nanoTime();
    }

    public static void line(String text) {
        String stamped = String.format(Locale.ROOT, "[%6.2f] %s", (System.nanoTime() - start) / 1e9, text);
        LINES.add(stamped);
        if (!quiet) System.out.println(stamped);
    }
}
