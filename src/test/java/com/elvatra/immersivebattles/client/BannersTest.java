/*
 * Drives Banners directly with anchors, shot numbers and nanosecond timestamps. Anchored lines
 * group onto plates keyed by anchor, and lines with a null anchor collect on a single caption. The
 * first test covers grouping, dropping repeats and the four-line cap. The second traces the alpha
 * curve, the early fade that onShotChanged starts for plates of a shot left behind, and holdLines,
 * which pushes a new plate's start time forward.
 */
package com.elvatra.immersivebattles.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvatra.immersivebattles.net.Anchor;

import java.util.List;

import net.minecraft.class_2561;

import org.junit.jupiter.api.Test;

/** Commentary plates: which lines group on one plate, and how plates fade. */
class BannersTest {
    /**
     * Anchored on the slot id alone, so it produces the key pk:p1a.
     */
    static final Anchor PIKACHU = Anchor.pokemon("p1a", 3, null);

    static List<String> texts(Banners.Banner banner) {
        return banner.lines.stream().map(l -> l.text.getString()).toList();
    }

    static void add(Banners banners, Anchor anchor, String text, int shot) {
        // Every line is opaque white, so only the anchor and the shot number decide the grouping.
        banners.add(anchor, class_2561.method_43470(text), 0xFFFFFFFF, shot);
    }

    @Test
    void linesGroupByAnchorAndShot() {
        Banners banners = new Banners();
        add(banners, PIKACHU, "Pikachu used Thunderbolt!", 5);
        // The fuller id "p1a: Pikachu" lands on the same pk:p1a plate, which is why only two
        // banners end up live.
        add(banners, Anchor.pokemon("p1a: Pikachu", 3, null), "It's super effective!", 5);
        // The same text on the same plate in the same shot is dropped as a repeat.
        add(banners, PIKACHU, "It's super effective!", 5);
        add(banners, null, "Turn 2", 5);
        assertEquals(2, banners.live().size());
        Banners.Banner plate = banners.live().getFirst(), caption = banners.live().getLast();
        assertEquals("pk:p1a", plate.key);
        assertEquals(List.of("Pikachu used Thunderbolt!", "It's super effective!"), texts(plate), "same shot, one group; repeats dropped");
        assertEquals(Banners.CAPTION, caption.key);
        assertTrue(caption.caption());
        // A new shot on the same Pokémon starts a fresh group; captions keep their lines.
        add(banners, PIKACHU, "Pikachu fainted!", 6);
        add(banners, null, "Turn 3", 6);
        assertEquals(List.of("Pikachu fainted!"), texts(plate));
        assertEquals(List.of("Turn 2", "Turn 3"), texts(caption));
        for (int i = 0; i < 5; i++) add(banners, PIKACHU, "line " + i, 6);
        assertEquals(List.of("line 1", "line 2", "line 3", "line 4"), texts(plate), "at most four lines");
    }

    @Test
    void platesFadeInHoldAndFadeOut() {
        Banners banners = new Banners();
        add(banners, PIKACHU, "Pikachu used Thunderbolt!", 5);
        add(banners, null, "Turn 2", 5);
        Banners.Banner plate = banners.live().getFirst(), caption = banners.live().getLast();
        // Times are in nanoseconds, counted from the plate's last added line.
        long t = plate.lastAdded, second = 1_000_000_000L;
        assertEquals(0f, plate.alpha(t));
        // Half alpha 75 ms into the fade-in, full alpha by 3 s, half again 175 ms before 6 s, and
        // below zero, meaning gone, at 6 s.
        assertEquals(0.5f, plate.alpha(t + 75_000_000L), 0.01f);
        assertEquals(1f, plate.alpha(t + 3 * second));
        assertEquals(0.5f, plate.alpha(t + 6 * second - 175_000_000L), 0.01f);
        assertTrue(plate.alpha(t + 6 * second) < 0);
        // Captions are gone by 3.2 s after their last line, well before plates.
        assertTrue(caption.alpha(caption.lastAdded + 3_200_000_000L) < 0, "captions go sooner");
        // Moving to another shot fades the plate out shortly after, but not the caption or the shot's own plates.
        banners.onShotChanged(5);
        assertEquals(0, plate.leftShotAt);
        // Calling onShotChanged with the plate's own shot 5 leaves leftShotAt at 0, and moving to
        // shot 6 stamps it.
        banners.onShotChanged(6);
        long left = plate.leftShotAt;
        assertTrue(left > 0);
        assertEquals(0, caption.leftShotAt);
        // The plate ends at the later of 700 ms after leaving its shot and 900 ms after its last
        // line.
        long end = Math.max(left + 700_000_000L, t + 900_000_000L);
        assertTrue(plate.alpha(end - 1) > 0);
        assertTrue(plate.alpha(end) < 0);
        // Lines held for a punch zoom wait until the hold is over.
        long hold = System.nanoTime() + 2 * second;
        // Lines added while a hold is set take the hold time as their creation time, so the plate
        // shows nothing before it.
        banners.holdLines(hold);
        add(banners, Anchor.pokemon("p2a", 4, null), "Onix took damage.", 6);
        Banners.Banner held = banners.live().getLast();
        assertEquals(hold, held.created);
        assertEquals(0f, held.alpha(hold - 1));
    }
}
