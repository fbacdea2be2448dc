/*
 * Draws the commentary plates each frame from Director's live banners in three passes: build a
 * Layout for every visible banner (wrapped rows, size, screen position), push overlapping layouts
 * apart vertically, then draw each one with its background, pointer, colour bars and text. Caption
 * banners sit centred near the top of the screen. Anchored ones sit above the projected head point
 * of their anchor. rowsOf and heightFor use the same wrap width and line height as render, so
 * other code can predict a plate's size.
 */
package com.elvatra.immersivebattles.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_5481;
import net.minecraft.class_9779;

/**
 * Draws the project-in-world readouts: small translucent plates floating above a Pokemon's head on
 * the camera's screen-space projection, or a centred caption near the top of the screen.
 *
 * <p>Plates fade and grow in, are pushed apart when they overlap, and are kept inside the screen;
 * plates whose anchor projects far off-screen are not drawn.
 */
public final class BannerRenderer {

  private BannerRenderer() {}

  /**
   * Wrap width in unscaled pixels; rowsOf and render must use the same value for their row counts
   * to agree.
   */
  private static final int WRAP = 190;
  private static final int PAD = 4;
  /**
   * Text starts at x 9, leaving room for the colour bar drawn from x 3 to 6.
   */
  private static final int TEXT_X = 9;
  /** Height of the downward pointer under a world-anchored plate. */
  private static final int POINTER = 4;

  /**
   * One wrapped row of a line; alpha is that line's own fade-in, multiplied by the plate's alpha
   * when drawn.
   */
  private record Row(class_5481 text, int color, float alpha) {}

  /**
   * Per-frame working state: left, top and pointerX are scaled screen pixels while width and
   * height are unscaled, so every comparison multiplies them by scale.
   */
  private static final class Layout {
    final Banners.Banner banner;
    final List<Row> rows = new ArrayList<>();
    final float alpha;
    final float appear;
    int width;
    int height;
    double left;
    double top;
    double pointerX;

    Layout(Banners.Banner banner, float alpha, float appear) {
      this.banner = banner;
      this.alpha = alpha;
      this.appear = appear;
    }
  }

  /** Rows a banner would draw at its wrap width. */
  static int rowsOf(Banners.Banner banner) {
    class_327 font = class_310.method_1551().field_1772;
    int rows = 0;
    for (Banners.Line line : banner.lines) {
      rows += font.method_1728(line.text, WRAP).size();
    }
    return rows;
  }

  /** Pixel height of a banner with {@code rows} lines of text, including padding and pointer. */
  static int heightFor(int rows) {
    // Font line height (9) plus spacing.
    int lineHeight = 9 + 2;
    // Example: 2 rows give 2*11 + 8 - 2 + 4 = 32 pixels, before bannerScale is applied.
    return rows * lineHeight + 8 - 2 + POINTER;
  }

  public static void render(class_332 context, class_9779 counter) {
    Director director = Director.get();
    if (!director.bannersVisible()) {
      return;
    }
    List<Banners.Banner> live = director.banners().live();
    if (live.isEmpty()) {
      return;
    }

    class_310 mc = class_310.method_1551();
    class_327 font = mc.field_1772;
    float tickDelta = counter.method_60637(false);
    float scale = ClientConfig.get().bannerScale;
    int screenW = context.method_51421();
    int screenH = context.method_51443();
    long now = System.nanoTime();
    // Font line height (9) plus spacing.
    int lineHeight = 9 + 2;

    List<Layout> layouts = new ArrayList<>();
    for (Banners.Banner banner : live) {
      float alpha = banner.alpha(now);
      // Banners at or below 0.02 alpha are skipped for this frame but stay in the store until
      // Banners.live finds them fully faded.
      if (alpha <= 0.02f) {
        continue;
      }
      Layout layout =
          new Layout(banner, alpha, Math.min(1f, (now - banner.created) / (float) 180_000_000L));
      int width = 0;
      for (Banners.Line line : banner.lines) {
        // Each line fades in over 140 ms from its own added time, so a new line on an existing
        // plate appears gradually while older rows stay solid.
        float lineAlpha = Math.min(1f, (now - line.added) / (float) 140_000_000L);
        for (class_5481 row : font.method_1728(line.text, WRAP)) {
          layout.rows.add(new Row(row, line.color, lineAlpha));
          width = Math.max(width, font.method_30880(row));
        }
      }
      if (layout.rows.isEmpty()) {
        continue;
      }
      layout.width = width + TEXT_X + PAD + 1;
      // Unlike heightFor, this height leaves out the pointer, which draw places below h.
      layout.height = layout.rows.size() * lineHeight + 8 - 2;

      double w = layout.width * scale;
      double h = layout.height * scale;
      if (banner.caption()) {
        layout.left = (screenW - w) / 2.0;
        layout.top = 18;
        layout.pointerX = -1;
      } else {
        class_243 head = director.headPoint(banner.anchor, tickDelta);
        if (head == null) {
          continue;
        }
        double[] screen = Projection.toScreen(head);
        if (screen == null) {
          continue;
        }
        layout.left = screen[0] - w / 2.0;
        // The plate's bottom sits one scaled pointer height above the projected head, so the
        // pointer reaches down to it.
        layout.top = screen[1] - h - POINTER * scale;
        layout.pointerX = screen[0];
        // Plates whose anchor projects well off-screen are dropped rather than pinned to an edge.
        if (screen[0] < -w || screen[0] > screenW + w || screen[1] < -h || screen[1] > screenH + h) {
          continue;
        }
      }
      // Keep on-screen.
      layout.left = Math.max(PAD, Math.min(screenW - w - PAD, layout.left));
      layout.top = Math.max(PAD, Math.min(screenH - h - PAD, layout.top));
      layouts.add(layout);
    }

    // Resolve overlaps from the lowest plate upward, moving each later plate above (or below) the
    // ones already placed.
    layouts.sort(Comparator.comparingDouble(l -> -l.top));
    for (int i = 0; i < layouts.size(); i++) {
      Layout a = layouts.get(i);
      for (int j = 0; j < i; j++) {
        Layout b = layouts.get(j);
        double aw = a.width * scale;
        double ah = a.height * scale;
        double bw = b.width * scale;
        boolean overlapX = a.left < b.left + bw && b.left < a.left + aw;
        boolean overlapY = a.top < b.top + b.height * scale && b.top < a.top + ah;
        if (overlapX && overlapY) {
          // Example at scale 1: b.top 100 with ah 30 gives above 67; with b.top 20 above is -13,
          // which is under PAD, so a moves to 20 plus b's height plus 3.
          double above = b.top - ah - 3 * scale;
          a.top = above >= PAD ? above : b.top + b.height * scale + 3 * scale;
        }
      }
    }

    for (Layout layout : layouts) {
      draw(context, font, layout, scale, lineHeight);
    }
  }

  private static void draw(
      class_332 context, class_327 font, Layout layout, float scale, int lineHeight) {
    // Subtle ease-out pop while the plate appears.
    float pop = 0.9f + 0.1f * (1f - (1f - layout.appear) * (1f - layout.appear));
    float s = scale * pop;
    int w = layout.width;
    int h = layout.height;

    class_4587 matrices = context.method_51448();
    matrices.method_22903();
    // Offsetting by half the size difference between full and popped scale makes the plate grow
    // from its centre rather than its top-left corner.
    matrices.method_22904(
        layout.left + w * (scale - s) / 2.0f, layout.top + h * (scale - s) / 2.0f, 200);
    matrices.method_22905(s, s, 1f);

    int bg = withAlpha(Palette.BACKGROUND, layout.alpha);
    // The three rectangles cover the plate except its four corner pixels.
    context.method_25294(1, 0, w - 1, h, bg);
    context.method_25294(0, 1, 1, h - 1, bg);
    context.method_25294(w - 1, 1, w, h - 1, bg);
    if (layout.pointerX >= 0) {
      // Captions set pointerX to -1 and get no pointer; here the x is converted back into the
      // unscaled translated coordinates and held 6 pixels inside each side, and the rows narrow by
      // one pixel per side, from 8 wide down to 2.
      int cx = (int) Math.round((layout.pointerX - layout.left) / scale);
      cx = Math.max(6, Math.min(w - 6, cx));
      for (int k = 0; k < POINTER; k++) {
        context.method_25294(cx - POINTER + k, h + k, cx + POINTER - k, h + k + 1, bg);
      }
    }

    int y = PAD;
    for (Row row : layout.rows) {
      float a = layout.alpha * row.alpha;
      // The colour bar is drawn even when the text is skipped, and withAlpha's floor keeps it
      // faintly visible.
      context.method_25294(3, y - 1, 6, y + 9 - 1, withAlpha(row.color, a));
      if (a > 0.03f) {
        context.method_51430(font, row.text, TEXT_X, y, withAlpha(Palette.TEXT, a), true);
      }
      y += lineHeight;
    }
    matrices.method_22909();
  }

  private static int withAlpha(int argb, float alpha) {
    // Scales the colour's own alpha rather than replacing it: the 0xD0 background at alpha 0.5
    // becomes 104, and the result never falls below 5.
    int a = Math.round(((argb >>> 24) & 0xFF) * Math.max(0f, Math.min(1f, alpha)));
    // Keep a small alpha floor.
    return (Math.max(a, 5) << 24) | (argb & 0x00FFFFFF);
  }
}
