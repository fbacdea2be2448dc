/* Stand-in for Minecraft's DrawContext (intermediary class_332): records filled rectangles and drawn text with their screen positions. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector4f;

public class class_332 {
    /** One text draw: the text, where it landed on the GUI-scaled screen, and its alpha (0..255). */
    public record Drawn(String text, double x, double y, int alpha) {}

    private final class_4587 matrices = new class_4587();
    private final int width;
    private final int height;
    public final List<Drawn> texts = new ArrayList<>();
    public int fills;

    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_51421() { return width; }

    public int method_51443() { return height; }

    public class_4587 method_51448() { return matrices; }

    public void method_25294(int x1, int y1, int x2, int y2, int color) { fills++; }

    public int method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) {
        Vector4f at = matrices.method_23760().method_23761().transform(new Vector4f(x, y, 0, 1));
        texts.add(new Drawn(text.string(), at.x, at.y, color >>> 24));
        return x + font.method_30880(text);
    }
}
