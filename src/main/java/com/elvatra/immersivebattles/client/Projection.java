/*
 * Projects world positions to GUI pixel coordinates using the view and projection matrices and the
 * camera position that capture stores each frame. toScreen returns nothing until capture has run
 * once, and lookups between captures reuse the last frame's state.
 */
package com.elvatra.immersivebattles.client;

import net.minecraft.class_243;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * World-space point -> GUI-pixel projection.
 *
 * Math notes: (1) camera-relative — the view matrix carries rotation only, so
 * the world point is translated by -camera before the transform; (2) points
 * behind the eye have negative clip w and would land on-screen mirrored, so
 * clip w must be above 0.05; (3) the matrices are captured once per frame by
 * the render callback, not fetched per lookup.
 */
public final class Projection {
    private static final Matrix4f VIEW = new Matrix4f();
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static class_243 camera = class_243.field_1353;
    private static boolean ready;

    private Projection() {}

    public static void capture(Matrix4f view, Matrix4f projection, class_243 cameraPos) {
        // set copies the values, so later changes to the caller's matrices do not alter the stored
        // ones.
        VIEW.set(view);
        PROJECTION.set(projection);
        camera = cameraPos;
        ready = true;
    }

    /** The world point's GUI-pixel position, or null before the first capture or
     * when behind the eye (off-screen points still project; callers clamp). */
    @Nullable
    public static double[] toScreen(class_243 world) {
        if (!ready) return null;
        // The offset from the camera is taken in double before narrowing to float, which keeps
        // precision at large world coordinates.
        Vector4f v = new Vector4f(
                (float) (world.field_1352 - camera.field_1352),
                (float) (world.field_1351 - camera.field_1351),
                (float) (world.field_1350 - camera.field_1350), 1f);
        VIEW.transform(v);
        PROJECTION.transform(v);
        if (v.w <= 0.05f) return null;
        // The perspective divide gives normalised device coordinates, which run from −1 to 1
        // across the screen.
        double ndcX = v.x / v.w;
        double ndcY = v.y / v.w;
        class_310 mc = class_310.method_1551();
        double w = mc.method_22683().method_4486();
        double h = mc.method_22683().method_4502();
        // x maps −1..1 to 0..w, and y is flipped because device y points up while GUI y points
        // down: ndc (0, 0) lands at (w/2, h/2) and ndcY = 1 lands at the top.
        return new double[] { (ndcX * 0.5 + 0.5) * w, (1.0 - (ndcY * 0.5 + 0.5)) * h };
    }
}
