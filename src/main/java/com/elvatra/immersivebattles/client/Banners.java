/*
 * Keeps one Banner per key in insertion order: the caption key for unanchored lines, otherwise the
 * anchor's key. add() creates, refreshes or restarts a banner's group depending on whether it has
 * faded out, whether the shot id changed and whether the text repeats the last line.
 * onShotChanged() starts the short fade for anchored banners of other shots, and live() prunes
 * fully faded banners and returns the rest for drawing. All timing uses System.nanoTime, and
 * holdLines can push the timestamps of new lines forward.
 */
package com.elvatra.immersivebattles.client;

import com.elvatra.immersivebattles.net.Anchor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;

import org.jetbrains.annotations.Nullable;

/**
 * The project-in-world commentary store. Lines attach to an {@link Anchor} by its key and show
 * above that creature's head; lines without an anchor go to a centred caption. Lines belonging to
 * the same shot group together and fade as one.
 */
public final class Banners {

  /**
   * Past this count the oldest lines are dropped.
   */
  static final int MAX_LINES = 4;
  /**
   * Alpha falls linearly to 0 over the last 350 ms before a banner's end.
   */
  static final long FADE_NANOS = 350_000_000L;

  /** Caption key for lines with no world anchor. */
  public static final String CAPTION = "caption";

  /** One commentary line and when it entered. */
  public static final class Line {
    public final class_2561 text;
    public final int color;
    public final long added;

    Line(class_2561 text, int color, long added) {
      this.text = text;
      this.color = color;
      this.added = added;
    }
  }

  /** All commentary that belongs to one creature (or the caption channel). */
  public static final class Banner {
    /** Stable identity for anchored plates; {@link Banners#CAPTION} for the caption channel. */
    public final String key;
    /** The creature this plate follows, or {@code null} for the caption channel. */
    @Nullable public Anchor anchor;

    public final List<Line> lines = new ArrayList<>();
    /**
     * created drives the fade-in and is reset when a new shot restarts the group; lastAdded
     * extends the banner's life.
     */
    public long created;
    public long lastAdded;
    /** Id of the shot this group arrived under; a new id starts a fresh group. */
    public int shotId;
    /** When the watch moved to another shot, starting the fade. 0 while its shot is still on. */
    public long leftShotAt;

    Banner(String key, long created) {
      this.key = key;
      this.created = created;
      this.lastAdded = created;
    }

    public boolean caption() {
      return anchor == null;
    }

    /** 0..1 visibility at {@code now}; negative once the plate is fully gone. */
    public float alpha(long now) {
      // Captions fade sooner than anchored plates.
      long life = caption() ? 3_200_000_000L : 6_000_000_000L;
      // Example: an anchored plate with lastAdded 0 and leftShotAt 2 s ends at min(6 s, max(2.7 s,
      // 0.9 s)) = 2.7 s and starts fading at 2.35 s; with no leftShotAt it lasts until 6 s.
      long end = lastAdded + life;
      if (leftShotAt > 0) {
        // Once its shot has ended, the plate fades out shortly after.
        end = Math.min(end, Math.max(leftShotAt + 700_000_000L, lastAdded + 900_000_000L));
      }
      if (now >= end) {
        return -1;
      }
      // When created lies in the future because of holdLines, in is negative and the result clamps
      // to 0 until that time.
      float in = Math.min(1f, (now - created) / (float) 150_000_000L);
      float out = Math.min(1f, (end - now) / (float) FADE_NANOS);
      return Math.max(0f, Math.min(in, out));
    }
  }

  private final Map<String, Banner> banners = new LinkedHashMap<>();
  /**
   * Only grows until clear(), since holdLines keeps the later of the old and new value.
   */
  private long holdUntil;

  /** Lines added from now on are timestamped no earlier than {@code until}. */
  public void holdLines(long until) {
    holdUntil = Math.max(holdUntil, until);
  }

  /** Adds a line to its creature's plate, or to the caption channel when {@code anchor} is null. */
  public void add(@Nullable Anchor anchor, class_2561 text, int color, int shotId) {
    String key = anchor == null ? CAPTION : anchor.key();
    Banner banner = banners.get(key);
    // With a hold in place, now is the hold time, so the line's added time and a new banner's
    // created time lie ahead and stay invisible until then.
    long now = Math.max(System.nanoTime(), holdUntil);
    // The liveness check uses that held time, so a banner that would be gone by then is replaced
    // rather than extended.
    if (banner != null && banner.alpha(now) < 0) {
      banners.remove(key); // fully faded: this is a fresh plate, not a revival
      banner = null;
    }
    if (banner == null) {
      banner = new Banner(key, now);
      banners.put(key, banner);
    }
    if (anchor != null) {
      // Keep the latest anchor.
      banner.anchor = anchor;
    }
    // Captions are never cleared on a shot change; they only record the latest shotId.
    if (anchor != null && banner.shotId != shotId) {
      // A new shot on the same creature starts a fresh group.
      banner.lines.clear();
      banner.created = now;
    }
    // A repeated line only refreshes the plate.
    if (!banner.lines.isEmpty() && banner.lines.getLast().text.getString().equals(text.getString())) {
      banner.lastAdded = now;
      return;
    }
    banner.lines.add(new Line(text, color, now));
    while (banner.lines.size() > MAX_LINES) {
      banner.lines.removeFirst();
    }
    banner.lastAdded = now;
    banner.shotId = shotId;
    // Clearing leftShotAt cancels a fade started by onShotChanged, since the banner now has fresh
    // content.
    banner.leftShotAt = 0;
  }

  /**
   * The watch moved on: every anchored plate not belonging to {@code shotId} starts its short
   * fade. Captions are exempt.
   */
  public void onShotChanged(int shotId) {
    long now = System.nanoTime();
    for (Banner banner : banners.values()) {
      // Checking leftShotAt == 0 keeps the first change time, so repeated calls do not push the
      // fade back.
      if (banner.shotId != shotId && banner.leftShotAt == 0 && !banner.caption()) {
        banner.leftShotAt = now;
      }
    }
  }

  /** Live plates for the renderer; fully faded ones are removed. */
  public List<Banner> live() {
    long now = System.nanoTime();
    List<Banner> out = new ArrayList<>();
    Iterator<Banner> it = banners.values().iterator();
    while (it.hasNext()) {
      Banner banner = it.next();
      // Removes through the iterator so the map can be pruned while it is walked.
      if (banner.alpha(now) < 0) {
        it.remove();
      } else {
        out.add(banner);
      }
    }
    return out;
  }

  public void clear() {
    // Resetting holdUntil lets lines added after a clear use the real clock again.
    banners.clear();
    holdUntil = 0L;
  }
}
