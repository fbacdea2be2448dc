/*
 * Measures the size of each watched combatant from the model parts actually drawn and keeps a
 * per-entity box for the camera to frame. The render hooks run in order. begin records a watched
 * entity's root transform for the draw. measure runs once for that draw, walks the visible parts
 * and folds a body-frame box into the entity's Track through step. end closes the draw. corners,
 * frame and headTop turn a seeded track back into world space around a caller-given position, and
 * watch and clear prune the tracks to the current combatants.
 */
package com.elvatra.immersivebattles.client;

import com.elvatra.immersivebattles.ImmersiveBattles;
import com.elvatra.immersivebattles.mixin.ModelPartAccessor;
import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_630;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Measured model bounds.
 *
 * Reads the model that is about to be drawn, from inside Cobblemon's own render,
 * and keeps a smoothed box of its visible cuboids in the body's own frame. Bounds
 * grow at once and shrink slowly after a hold, so a brief pose does not make the
 * camera jump. The head top is tracked separately with a shorter hold.
 *
 * Single-threaded: the client tick and the render callbacks run on one thread.
 */
public final class ModelBounds {

    /** Rate at which a body bound shrinks back once its hold has passed. */
    private static final double FRAME_SHRINK = 1.6;

    /** How long a body bound holds after growing, in nanoseconds. */
    private static final long FRAME_HOLD = 1_200_000_000L;

    /** Rate at which the head top shrinks back once its hold has passed. */
    private static final double HEAD_SHRINK = 5.0;

    /** How long the head top holds after rising, in nanoseconds. */
    private static final long HEAD_HOLD = 300_000_000L;

    /**
     * Per-entity smoothed state; created on the first reading and removed when the entity leaves
     * the watched set.
     */
    private static final class Track {
        /** Bounds in the body's own frame: min x, y, z, then max x, y, z. */
        final double[] frame = new double[6];

        /** One hold deadline per bound. */
        final long[] frameHold = new long[6];

        /** How high the head reaches above the feet. */
        double headTop;

        long headHold;

        /** The largest extent of the first reading. */
        double restSize;

        /** Body yaw at the reading, so bounds persist in the body's frame while the
         * mob turns. */
        float yaw;

        /** When the last reading was folded, for the smoothing step. */
        long lastStep;

        /**
         * False until the first reading, which sets frame and headTop directly instead of
         * smoothing towards them.
         */
        boolean seeded;
    }

    /** Tracks by entity id, limited to the watched entities. */
    private static final Map<Integer, Track> TRACKS = new HashMap<>();

    /** The combatants on screen, pushed by the director. Empty outside a bout. */
    private static Set<Integer> watched = Set.of();

    /**
     * Set on the first measuring failure; begin then ignores every entity, and clear does not
     * reset it.
     */
    private static boolean broken;

    /** The entity being drawn, only while it is one we watch. */
    @Nullable
    private static PokemonEntity drawing;

    /** The render context of a ball drawn alongside the entity; it is not measured. */
    @Nullable
    private static Object ballContext;

    private static boolean measured;

    // Scratch, reused between calls.
    private static final Matrix4f ROOT_INVERSE = new Matrix4f();
    private static final Matrix4f UNTURN = new Matrix4f();
    private static final Matrix4f LOCAL = new Matrix4f();
    private static final float[] BOX = new float[6];

    private ModelBounds() {}

    /** Declare which combatants the camera is framing. */
    public static void watch(Set<Integer> ids) {
        if (ids.equals(watched)) return;
        watched = Set.copyOf(ids);
        // Tracks of entities no longer watched are dropped, so an entity that is watched again
        // starts over from a fresh seed.
        TRACKS.keySet().retainAll(watched);
    }

    /** Clamps a bound; non-finite values become zero. */
    private static double clamp(double v, double lo, double hi) {
        // A NaN or infinite reading collapses to 0 instead of a limit; for example, clamp(+inf,
        // -4, 4) gives 0.
        return Double.isFinite(v) ? CamMath.clamp(v, lo, hi) : 0.0;
    }

    public static void clear() {
        watched = Set.of();
        TRACKS.clear();
    }

    /** Called before the model of a Pokémon entity is drawn. */
    public static void begin(PokemonEntity entity, class_4587 matrices, @Nullable Object ballRenderContext) {
        // Cleared first so a skipped draw is never measured against the previous entity.
        drawing = null;
        if (broken || !watched.contains(entity.method_5628())) return;
        // A singular transform has no inverse; skip this draw.
        Matrix4f root = matrices.method_23760().method_23761();
        if (Math.abs(root.determinant()) < 1e-9) return;
        // The inverse lets measure strip the transform present at draw start, leaving only the
        // model's own transforms.
        root.invert(ROOT_INVERSE);
        drawing = entity;
        ballContext = ballRenderContext;
        measured = false;
    }

    public static void end() {
        drawing = null;
        ballContext = null;
    }

    /** Measures the root bone's visible cuboids once per model draw, in the body's
     * own frame (root transform undone, body yaw removed). Any failure disables
     * measuring for the rest of the session. */
    public static void measure(Object renderContext, class_4587 matrices, Object rootBone) {
        PokemonEntity entity = drawing;
        // Calls outside a watched draw, repeat calls within a draw, the ball's render context and
        // roots that are not a class_630 are all ignored.
        if (entity == null || measured || renderContext == ballContext
                || !(rootBone instanceof class_630 root)) return;
        // Set before measuring, so a draw that fails or finds nothing is not retried.
        measured = true;
        try {
            float partial = class_310.method_1551().method_60646().method_60637(false);
            // drawnYaw is stored in the track so corners can turn the body-frame box back to the
            // yaw it was measured at.
            float drawnYaw = class_3532.method_17821(partial, entity.field_6220, entity.field_6283);

            // LOCAL = rotationY(drawnYaw − 180) × ROOT_INVERSE × current matrix. corners applies
            // the opposite turn, 180 − yaw, so the two stay inverse.
            UNTURN.rotationY((float) Math.toRadians(drawnYaw - 180.0f)).mul(ROOT_INVERSE)
                    .mul(matrices.method_23760().method_23761(), LOCAL);

            class_4587 frame = new class_4587();
            frame.method_23760().method_23761().set(LOCAL);
            // The box starts inverted so the first included cuboid sets it.
            Arrays.fill(BOX, 0, 3, Float.POSITIVE_INFINITY);
            Arrays.fill(BOX, 3, 6, Float.NEGATIVE_INFINITY);
            visit(root, frame);
            // If nothing was included, the min stays at +infinity and the track keeps its previous
            // reading.
            if (BOX[0] > BOX[3]) return;    // no visible geometry
            step(entity, drawnYaw);
        } catch (Throwable t) {
            // From here on, begin skips every entity, so the tracks receive no new readings.
            broken = true;
            ImmersiveBattles.LOGGER.warn("Model bounds disabled, falling back to hitboxes: {}", t.toString());
        }
    }

    /** Walks a visible part and its children, adding the cuboids of non-hidden parts. */
    private static void visit(class_630 part, class_4587 frame) {
        // A part that fails this flag is skipped together with all its children.
        if (!part.field_3665) return;
        ModelPartAccessor access = (ModelPartAccessor) (Object) part;
        List<class_630.class_628> cuboids = access.immersiveBattles$cuboids();
        Map<String, class_630> children = access.immersiveBattles$children();
        if (cuboids.isEmpty() && children.isEmpty()) return;

        // Push and pop bracket the part's transform, so each sibling starts from the parent's
        // matrix.
        frame.method_22903();
        part.method_22703(frame);
        // This flag hides only the part's own cuboids; its children are still walked.
        if (!part.field_38456) {
            Matrix4f m = frame.method_23760().method_23761();
            for (class_630.class_628 cuboid : cuboids) include(m, cuboid);
        }
        for (class_630 child : children.values()) visit(child, frame);
        frame.method_22909();
    }

    /** Grows {@link #BOX} by one cuboid transformed into the body frame. */
    private static void include(Matrix4f m, class_630.class_628 c) {
        // Model units are 1/16 block: half-extents and centre, in blocks.
        float hx = (c.field_3648 - c.field_3645) / 32f, hy = (c.field_3647 - c.field_3644) / 32f,
                hz = (c.field_3646 - c.field_3643) / 32f;
        // Worked example: a cuboid spanning 0 to 16 units on x gives hx = 0.5 and cx = 0.5 blocks.
        float cx = (c.field_3645 + c.field_3648) / 32f, cy = (c.field_3644 + c.field_3647) / 32f,
                cz = (c.field_3643 + c.field_3646) / 32f;

        // Each axis extent of the transformed box is the sum of absolute matrix entries times the
        // half-extents. This encloses the rotated cuboid without transforming its eight corners; a
        // 90° turn about y with hx 0.5 and hz 0.2 gives ex 0.2 and ez 0.5.
        float ex = Math.abs(m.m00()) * hx + Math.abs(m.m10()) * hy + Math.abs(m.m20()) * hz;
        float ey = Math.abs(m.m01()) * hx + Math.abs(m.m11()) * hy + Math.abs(m.m21()) * hz;
        float ez = Math.abs(m.m02()) * hx + Math.abs(m.m12()) * hy + Math.abs(m.m22()) * hz;
        if (ex + ey + ez < 1e-4f) return;       // zero-scale part

        // The centre goes through the full transform, translation included; the extents above need
        // only the linear part.
        float x = m.m00() * cx + m.m10() * cy + m.m20() * cz + m.m30();
        float y = m.m01() * cx + m.m11() * cy + m.m21() * cz + m.m31();
        float z = m.m02() * cx + m.m12() * cy + m.m22() * cz + m.m32();
        BOX[0] = Math.min(BOX[0], x - ex); BOX[1] = Math.min(BOX[1], y - ey);
        BOX[2] = Math.min(BOX[2], z - ez); BOX[3] = Math.max(BOX[3], x + ex);
        BOX[4] = Math.max(BOX[4], y + ey); BOX[5] = Math.max(BOX[5], z + ez);
    }

    /** Folds {@link #BOX} into the entity's track. */
    private static void step(PokemonEntity entity, float yaw) {
        // Undo the send-out growth so the frame doesn't start from a tiny body.
        float grown = entity.getDelegate() instanceof PokemonClientDelegate d
                ? d.getActiveSendoutScale() : 1.0f;
        // Below 0.2 the division would inflate the box more than five times, so such readings are
        // dropped.
        if (grown < 0.2f) return;
        // Example: a 0.6-block-tall reading at scale 0.5 is stored as 1.2.
        if (grown < 0.999f) for (int i = 0; i < 6; i++) BOX[i] /= grown;

        Track t = TRACKS.computeIfAbsent(entity.method_5628(), id -> new Track());
        t.yaw = yaw;
        // restSize is set from the first reading with a nonzero extent and then kept for the life
        // of the track.
        if (t.restSize <= 0.0) {
            t.restSize = Math.max(BOX[3] - BOX[0], Math.max(BOX[4] - BOX[1], BOX[5] - BOX[2]));
        }
        // size is the largest of the entity's two dimension values and restSize.
        double size = Math.max(Math.max(entity.method_17681(), entity.method_17682()), t.restSize);
        // Limits relative to the body's size, guarding against a misread rig.
        double reach = Math.max(4.0, size * 2.0 + 3.0);
        double up = Math.max(6.0, size * 2.5 + 4.0);
        double down = Math.max(2.0, size);
        double[] raw = {
                clamp(BOX[0], -reach, reach), clamp(BOX[1], -down, up), clamp(BOX[2], -reach, reach),
                clamp(BOX[3], -reach, reach), clamp(BOX[4], -down, up), clamp(BOX[5], -reach, reach),
        };
        long now = System.nanoTime();
        // dt is capped at a quarter second so a long gap between readings cannot shrink a bound in
        // one jump; it is 0 on the seed reading.
        double dt = t.seeded ? Math.min(0.25, (now - t.lastStep) / 1e9) : 0;
        t.lastStep = now;
        for (int i = 0; i < 6; i++) {
            // The first reading seeds the frame outright; later ones grow it at once
            // and shrink it slowly after the hold.
            boolean outward = i < 3 ? raw[i] < t.frame[i] : raw[i] > t.frame[i];
            if (!t.seeded || outward) {
                t.frame[i] = raw[i];
                // Every outward move restarts that bound's own hold; inward readings within the
                // hold are ignored.
                t.frameHold[i] = now + FRAME_HOLD;
            } else if (now > t.frameHold[i]) {
                // Past the hold, the bound moves part of the way towards the reading, by a
                // fraction that CamMath.approach computes from dt and FRAME_SHRINK.
                t.frame[i] += (raw[i] - t.frame[i]) * CamMath.approach(dt, FRAME_SHRINK);
            }
        }

        // The head top follows raw[4], the clamped max y, using the same grow-hold-shrink rule
        // with HEAD_HOLD and HEAD_SHRINK.
        if (!t.seeded || raw[4] > t.headTop) {
            t.headTop = raw[4];
            t.headHold = now + HEAD_HOLD;
        } else if (now > t.headHold) {
            t.headTop += (raw[4] - t.headTop) * CamMath.approach(dt, HEAD_SHRINK);
        }
        t.seeded = true;
    }

    /** The body's measured box as its eight corners in world space, as x, y, z
     * triples, or null before the first reading. */
    public static double @Nullable [] corners(class_1297 entity, class_243 pos) {
        Track t = TRACKS.get(entity.method_5628());
        if (t == null || !t.seeded) return null;
        double[] f = t.frame;
        // 180 − yaw inverts the turn removed in measure, rotating the box back to the body's world
        // orientation.
        double a = Math.toRadians(180.0f - t.yaw);
        double cos = Math.cos(a), sin = Math.sin(a);
        double[] out = new double[24];
        // The bits of c pick min or max per axis: bit 0 for x, bit 1 for y, bit 2 for z. For
        // example, c = 5 is max x, min y, max z.
        for (int c = 0; c < 8; c++) {
            double x = (c & 1) == 0 ? f[0] : f[3];
            double y = (c & 2) == 0 ? f[1] : f[4];
            double z = (c & 4) == 0 ? f[2] : f[5];
            out[c * 3] = pos.field_1352 + x * cos + z * sin;
            // y is not rotated because the turn is about the vertical axis.
            out[c * 3 + 1] = pos.field_1351 + y;
            out[c * 3 + 2] = pos.field_1350 - x * sin + z * cos;
        }
        return out;
    }

    /**
     * {@link #corners} as an enclosing world AABB.
     */
    @Nullable
    public static class_238 frame(class_1297 entity, class_243 pos) {
        double[] c = corners(entity, pos);
        return c == null ? null : boxOf(c);
    }

    static class_238 boxOf(double[] c) {
        // Seeds the bounds from the first triple, so c must hold at least one x, y, z triple.
        double x0 = c[0], y0 = c[1], z0 = c[2], x1 = x0, y1 = y0, z1 = z0;
        for (int i = 3; i < c.length; i += 3) {
            x0 = Math.min(x0, c[i]); x1 = Math.max(x1, c[i]);
            y0 = Math.min(y0, c[i + 1]); y1 = Math.max(y1, c[i + 1]);
            z0 = Math.min(z0, c[i + 2]); z1 = Math.max(z1, c[i + 2]);
        }
        return new class_238(x0, y0, z0, x1, y1, z1);
    }

    /**
     * The measured top of the head in world y, or {@code NaN} before the first reading.
     */
    public static double headTop(class_1297 entity, class_243 pos) {
        Track t = TRACKS.get(entity.method_5628());
        // NaN marks "no reading yet"; callers must test with Double.isNaN because NaN compares
        // false with everything.
        return t != null && t.seeded ? pos.field_1351 + t.headTop : Double.NaN;
    }

    public static String debug() {
        StringBuilder out = new StringBuilder("bounds watched=").append(watched)
                .append(broken ? " BROKEN" : "").append('\n');
        for (Map.Entry<Integer, Track> e : TRACKS.entrySet()) {
            double[] f = e.getValue().frame;
            // Locale.ROOT keeps the decimal separator a period whatever the user's locale.
            out.append(String.format(Locale.ROOT,
                    "  #%d body-frame x %.2f..%.2f y %.2f..%.2f z %.2f..%.2f head %.2f yaw %.0f rest %.2f%n",
                    e.getKey(), f[0], f[3], f[1], f[4], f[2], f[5], e.getValue().headTop,
                    e.getValue().yaw, e.getValue().restSize));
        }
        return out.toString();
    }

    /** The ids of the slots that have both an entity and an active Pokémon. */
    static Set<Integer> idsOf(Iterable<Scene.Slot> slots) {
        Set<Integer> ids = new HashSet<>();
        for (Scene.Slot slot : slots)
            if (slot.entity != null && slot.active != null) ids.add(slot.entity.method_5628());
        return ids;
    }
}
