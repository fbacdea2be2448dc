/*
 * Computes where the battle camera sits, what it looks at and how wide it sees, for each kind of
 * shot. orbit and action first refresh the shared static obstacle snapshot, then hand off to a
 * per-shot recipe that picks a look point, facing, yaw and elevation offsets, distance and fov.
 * place searches for a clear set of offsets and stores it on the Shot; aim keeps the eye above
 * ground, and solve slides and spaces the lens so the subjects fit the frame. resolve and settle
 * then adjust the result against world blocks and fluid, counting each fallback for
 * fallbackReport.
 */
package com.elvatra.immersivebattles.client;

import com.elvatra.immersivebattles.net.Anchor;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1041;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3610;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;

/** Decides where the camera sits and what it points at for a shot. */
public final class CameraRig {
    /**
     * One solved frame. Lift-only framings raise the eye out of the blocker boxes instead of pulling
     * it in front of them.
     */
    public record Framing(class_243 eye, class_243 look, double fov, double speed,
                          List<class_238> blockers, boolean liftOnly,
                          List<Scene.Subject> fitted, int bannerRows) {}

    /** A body the camera should not look through or sit in, keyed by its base position. */
    private record Obstacle(class_243 base, class_238 box) {}

    /** A solved eye position and the point it looks at. */
    private record Aim(class_243 eye, class_243 look) {}

    /** Yaw offsets (degrees) tried when the planned view is blocked, the shot's own side first. */
    private static final double[] YAW_TRIES = {0, 20, -20, 40, -40, 60, -60, 90};

    /** Elevation offsets (degrees) tried when the planned view is blocked. */
    private static final double[] ELEVATION_TRIES = {0, 18, 35, -8};

    /** Extra elevations (degrees) tried to rise over a block between look and eye. */
    private static final double[] RISE_TRIES = {15, 30, 45, 60, 75};

    // Fractions of the half-screen the fitted corners may reach.
    private static final double SIDE_LIMIT = 0.88;
    /**
     * The bottom and side limits go to CamMath.fit as single values. The top limit is set per
     * point, because a subject's head under the banner gets the lower limit that solve computes.
     */
    private static final double BOTTOM_LIMIT = 0.86;
    private static final double TOP_LIMIT = 0.86;
    /** Distances the eye is nudged in each direction to get out of geometry. */
    private static final double[] NUDGES = {0.35, 0.7, 1.1, 1.6, 2.2, 3.0};
    /**
     * The 26 unit vectors to neighbouring cells, built once. The upward layer comes first, so
     * settle tries rising nudges before sideways or downward ones.
     */
    private static final List<class_243> DIRECTIONS = directions();
    /** Half-width of the box that must stay free around the eye. */
    private static final double LENS = 0.22;

    /**
     * Loops y from 1 down to -1 so the upward directions lead the list.
     */
    private static List<class_243> directions() {
        List<class_243> out = new ArrayList<>();
        for (int y : new int[]{1, 0, -1}) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    // Skips the zero vector, which has no direction to normalize.
                    if (x != 0 || y != 0 || z != 0) out.add(new class_243(x, y, z).method_1029());
                }
            }
        }
        return out;
    }

    /** Active subjects and trainers of both sides, collected once per framing. */
    private static List<Obstacle> obstacles = List.of();
    /**
     * Fallback counters, incremented by resolve and settle and read then zeroed by fallbackReport.
     */
    static int rises, pulls, sightFixes, roomFixes, waterFixes;

    private CameraRig() {}

    /** The establishing view: an angle around the arena that frames every active subject. */
    public static Framing orbit(Scene scene, double angleDegrees, float tickDelta) {
        // Must run before solve or boxes() read the obstacle snapshot. When intro calls orbit,
        // this simply rebuilds the same snapshot.
        collectObstacles(scene, tickDelta);
        List<Scene.Subject> all = scene.activeSubjects(tickDelta);
        // Aim higher for taller subjects, up to a cap.
        double avgHeight = 1.0;
        if (!all.isEmpty()) {
            avgHeight = 0;
            // Subject height is the top of its rendered box minus its base y. Subjects 2 and 4
            // tall average 3, which raises the look point by 1.35; the cap of 6 limits the raise
            // to 2.7.
            for (Scene.Subject s : all) avgHeight += s.view().field_1325 - s.base().field_1351;
            avgHeight /= all.size();
        }
        class_243 look = scene.center().method_1031(0, Math.min(avgHeight, 6) * 0.45, 0);
        // For example, span 10 and largest size 2 give radius 5 + 1.8 + 1 = 7.8.
        double radius = scene.span() * 0.5 + scene.maxSize() * 0.9 + 1;
        double fov = 55;
        // The fitted distance is trimmed by 5% and then held between 5.5 and 48, so tiny arenas
        // are not shot from inside them and huge ones are not lost in the distance.
        double dist = CamMath.clamp(CamMath.fitDistance(radius, fov) * 0.95, 5.5, 48);
        // Angles are measured around the reversed arena axis at a fixed 27 degree elevation.
        class_243 back = scene.axis().method_22882();
        double[] dir = CamMath.direction(back.field_1352, back.field_1350, angleDegrees, 27);
        // Banner rows are 0, so solve fits only box corners with no head limit.
        Aim aim = solve(look, dir, dist, fov, all, 0);
        // Lift-only, and the blockers are every obstacle, fitted subjects included, so resolve
        // raises the eye out of any body rather than pulling it in.
        return new Framing(aim.eye(), aim.look(), fov, 6, boxes(), true, all, 0);
    }

    /** A beat's shot, or {@code null} when its subjects aren't on the field. */
    @Nullable
    public static Framing action(Scene scene, Shot shot, float tickDelta) {
        collectObstacles(scene, tickDelta);
        // Covers every shot type. EFFECT and CANT share one close single-subject recipe; field and
        // intro never return null.
        return switch (shot.type) {
            case INTRO -> intro(scene, shot, tickDelta);
            case MOVE -> move(scene, shot, tickDelta);
            case HIT -> hit(scene, shot, tickDelta);
            case EFFECT, CANT -> single(scene, shot, tickDelta, 36, 7, 1.6, 50);
            case FAINT -> faint(scene, shot, tickDelta);
            case SWITCH -> sendOut(scene, shot, tickDelta);
            case FORM -> form(scene, shot, tickDelta);
            case DYNAMAX -> dynamax(scene, shot, tickDelta);
            case FIELD -> field(scene, shot, tickDelta);
            case SIDE -> side(scene, shot, tickDelta);
            case WIN -> victory(scene, shot, tickDelta);
            case CLOSEUP -> closeUp(scene, shot, tickDelta);
            case CAPTURE -> capture(scene, shot, tickDelta);
            case REACTION -> reaction(scene, shot, tickDelta);
        };
    }

    // --- per-beat recipes --------------------------------------------------

    @Nullable
    private static Framing closeUp(Scene scene, Shot shot, float tickDelta) {
        Scene.Subject s = first(scene, shot.focus, tickDelta);
        if (s == null) return null;
        int side = sideOf(scene, shot);
        // Progress over the configured close-up time, with at least 0.5 s as the divisor, so a
        // zero setting does not jump straight to the end.
        double t = CamMath.smoothstep(shot.seconds() / Math.max(0.5, ClientConfig.get().closeUpSeconds));
        double fov = 40;
        // Distance eases from 1.25 to 1.02 times the fitted distance over the close-up.
        double dist = CamMath.fitDistance(s.radius(), fov) * CamMath.lerp(1.25, 1.02, t);
        // Negative elevation puts the eye slightly below the look point.
        return place(shot, s.at(0.55), scene.facing(side), 34 * outward(scene, shot), -4,
                dist, fov, 7, s.base().field_1351, List.of(s), List.of(s));
    }

    /** On the user from its outward flank, the look turned slightly toward the targets. */
    @Nullable
    private static Framing move(Scene scene, Shot shot, float tickDelta) {
        Scene.Subject user = first(scene, shot.focus, tickDelta);
        if (user == null) return null;
        int side = sideOf(scene, shot);
        class_243 look = user.at(0.55);
        List<Scene.Subject> targets = new ArrayList<>();
        for (String pnx : shot.targets) {
            Scene.Slot slot = scene.slot(pnx);
            Scene.Subject t = slot == null ? null : scene.subject(slot, tickDelta);
            // Skips targets within 0.5 blocks of the user (squared distance 0.25), such as a move
            // aimed at itself, which would drag the look onto the user's own position.
            if (t != null && t.base().method_1025(user.base()) > 0.25) targets.add(t);
        }
        if (!targets.isEmpty()) {
            // Weighted toward the user so the model stays the subject of the shot.
            class_243 c = centroid(targets);
            // Shifts the look only 12% of the horizontal way toward the targets' centroid; height
            // stays on the user.
            look = look.method_1031((c.field_1352 - look.field_1352) * 0.12, 0,
                    (c.field_1350 - look.field_1350) * 0.12);
        }
        // Yaw opens from 40 to 50 degrees over the first 2.5 s of the shot.
        double t = shot.progress(2.5);
        double fov = 50;
        double dist = CamMath.fitDistance(user.radius(), fov) * 1.6;
        return place(shot, look, scene.facing(side), (40 + 10 * t) * outward(scene, shot), 9,
                dist, fov, 7, user.base().field_1351, List.of(user), List.of(user));
    }

    /**
     * Single target: close on it from its outward flank. Several: frame the whole group from
     * higher up.
     */
    @Nullable
    private static Framing hit(Scene scene, Shot shot, float tickDelta) {
        List<Scene.Subject> targets = scene.subjects(shot.focus, tickDelta);
        if (targets.isEmpty()) return null;
        int side = sideOf(scene, shot);
        // The one target is both excluded from blockers and fitted.
        if (targets.size() == 1) {
            Scene.Subject s = targets.getFirst();
            double fov = 50;
            return place(shot, s.at(0.55), scene.facing(side), 36 * outward(scene, shot), 11,
                    CamMath.fitDistance(s.radius(), fov) * 1.6, fov, 8, s.base().field_1351,
                    targets, targets);
        }
        // Several targets: frame the group.
        class_243 c = centroid(targets);
        double r = groupRadius(targets, c);
        double fov = 55;
        // Every active subject is excluded from blockers so none of them forces a search, but only
        // the targets are fitted. The side comes from the shot's own sign here, not from outward.
        return place(shot, c, scene.facing(side), 30 * shot.sign, 18,
                CamMath.fitDistance(r, fov) * 1.15, fov, 7, lowest(targets),
                scene.activeSubjects(tickDelta), targets);
    }

    /**
     * Generic close shot on the first focused subject, with yaw, elevation, distance factor and
     * fov supplied by the caller.
     */
    @Nullable
    private static Framing single(Scene scene, Shot shot, float tickDelta,
                                  double yaw, double elevation, double factor, double fov) {
        Scene.Subject s = first(scene, shot.focus, tickDelta);
        if (s == null) return null;
        int side = sideOf(scene, shot);
        return place(shot, s.at(0.55), scene.facing(side), yaw * outward(scene, shot), elevation,
                CamMath.fitDistance(s.radius(), fov) * factor, fov, 7, s.base().field_1351,
                List.of(s), List.of(s));
    }

    /**
     * Looks lower on the body from 30 degrees above, easing in from 1.6 to 1.2 times the fitted
     * distance as it falls.
     */
    @Nullable
    private static Framing faint(Scene scene, Shot shot, float tickDelta) {
        Scene.Subject s = first(scene, shot.focus, tickDelta);
        if (s == null) return null;
        int side = sideOf(scene, shot);
        double t = CamMath.smoothstep(shot.progress(2.5));
        double fov = 45;
        return place(shot, s.at(0.35), scene.facing(side), 32 * outward(scene, shot), 30,
                CamMath.fitDistance(s.radius(), fov) * CamMath.lerp(1.6, 1.2, t), fov, 6,
                s.base().field_1351, List.of(s), List.of(s));
    }

    /** The send-out: on the new subject once it exists, otherwise in front of its trainer. */
    @Nullable
    private static Framing sendOut(Scene scene, Shot shot, float tickDelta) {
        // Same side rule as sideOf: the first focus anchor, or the owner when there is none, with
        // an unknown side treated as 0.
        int side = Math.max(0, scene.sideOf(shot.focus.isEmpty() ? shot.owner : shot.focus.getFirst()));
        Scene.Subject s = first(scene, shot.focus, tickDelta);
        class_243 look;
        double radius, ground;
        if (s != null) {
            look = s.at(0.5);
            // At least 1, so a tiny subject is not framed from point-blank range.
            radius = Math.max(1, s.radius());
            ground = s.base().field_1351;
        } else {
            List<class_1297> trainers = scene.trainers(side);
            // Neither a subject nor a trainer gives this shot anything to aim at.
            if (trainers.isEmpty()) return null;
            class_243 base = trainers.getFirst().method_30950(tickDelta);
            // Aims 2.5 blocks ahead of the trainer along its side's facing and 0.6 up, where the
            // subject will appear.
            look = base.method_1019(scene.facing(side).method_1021(2.5)).method_1031(0, 0.6, 0);
            radius = 1.2;
            ground = base.field_1351;
        }
        double fov = 55;
        // Before the subject exists nothing is framed or fitted: all obstacles block, and solve
        // places the eye at the plain distance. place marks this search as blind and searches
        // again once the subject is framed.
        List<Scene.Subject> framed = s == null ? List.of() : List.of(s);
        return place(shot, look, scene.facing(side), 34 * outward(scene, shot), 12,
                CamMath.fitDistance(radius, fov) * 1.7, fov, 6, ground, framed, framed);
    }

    /** Slow orbit around the form change, closing in for the reveal. */
    @Nullable
    private static Framing form(Scene scene, Shot shot, float tickDelta) {
        Scene.Subject s = first(scene, shot.focus, tickDelta);
        if (s == null) return null;
        int side = sideOf(scene, shot);
        double seconds = shot.seconds();
        // reveal stays 0 for the first 6 s, then eases to 1 over the next 2.5 s, pulling the
        // distance from the wide radius to the close one.
        double reveal = CamMath.smoothstep((seconds - 6) / 2.5);
        double wide = Math.max(s.radius() * 2.2, 4.8);
        double close = Math.max(s.radius() * 1.3, 1.8);
        double fov = 50;
        double dist = CamMath.fitDistance(CamMath.lerp(wide, close, reveal), fov) * 1.1;
        // Yaw sweeps from 30 to 70 degrees over 9 s while elevation drops from 14 to 6 with the
        // reveal; the low speed of 3 keeps the motion slow.
        double sweep = CamMath.smoothstep(seconds / 9);
        return place(shot, s.at(0.5), scene.facing(side), outward(scene, shot) * CamMath.lerp(30, 70, sweep),
                CamMath.lerp(14, 6, reveal), dist, fov, 3, s.base().field_1351, List.of(s), List.of(s));
    }

    @Nullable
    private static Framing dynamax(Scene scene, Shot shot, float tickDelta) {
        Scene.Subject s = first(scene, shot.focus, tickDelta);
        if (s == null) return null;
        int side = sideOf(scene, shot);
        // Progress runs over the hold time plus one second.
        double t = CamMath.smoothstep(shot.progress(shot.holdMs / 1000.0 + 1));
        double fov = 62;
        // Sized from the rendered extent rather than radius(), so a grown body still fits. Height
        // 10 and width 6 give 10 × 0.62 + 0.4 = 6.6.
        double radius = Math.max(s.viewHeight(), s.viewWidth()) * 0.62 + 0.4;
        double dist = CamMath.fitDistance(radius, fov) * 1.3;
        // Negative elevations from -16 to -6 look up at the subject from below.
        return place(shot, s.at(0.5), scene.facing(side), outward(scene, shot) * CamMath.lerp(45, 30, t),
                CamMath.lerp(-16, -6, t), dist, fov, 2.6, s.base().field_1351, List.of(s), List.of(s));
    }

    /**
     * Whole-field shot from the arena's flank: yaw sign × (90 to 100) degrees off the reversed
     * axis at 32 degrees elevation. It is lift-only like orbit and never returns null.
     */
    private static Framing field(Scene scene, Shot shot, float tickDelta) {
        double t = shot.progress(3);
        class_243 look = scene.center().method_1031(0, 0.8, 0);
        double radius = scene.span() * 0.5 + scene.maxSize() + 1;
        double fov = 60;
        class_243 back = scene.axis().method_22882();
        double dist = CamMath.clamp(CamMath.fitDistance(radius, fov), 5, 48);
        double[] d = CamMath.direction(back.field_1352, back.field_1350,
                shot.sign * (90 + 10 * t), 32);
        List<Scene.Subject> all = scene.activeSubjects(tickDelta);
        Aim aim = solve(look, d, dist, fov, all, 0);
        return new Framing(aim.eye(), aim.look(), fov, 5, boxes(), true, all, 0);
    }

    /**
     * Frames one side's focused subjects, or that side's centroid when none are present.
     */
    @Nullable
    private static Framing side(Scene scene, Shot shot, float tickDelta) {
        List<Scene.Subject> subjects = scene.subjects(shot.focus, tickDelta);
        int side = sideOf(scene, shot);
        class_243 c;
        double r;
        // No subjects: aims 0.6 above the side's centroid with a fixed radius of 2, and nothing is
        // fitted or excluded from blockers.
        if (subjects.isEmpty()) {
            c = scene.sideCentroid(side).method_1031(0, 0.6, 0);
            r = 2.0;
        } else {
            c = centroid(subjects);
            r = groupRadius(subjects, c);
        }
        double fov = 55;
        // Ground is taken one block below the look point rather than from any base.
        return place(shot, c, scene.facing(side), 34 * shot.sign, 18,
                CamMath.fitDistance(r, fov) * 1.25, fov, 6, c.field_1351 - 1, subjects, subjects);
    }

    /**
     * Winners' group shot, yaw widening from 25 to 60 degrees over 6 s.
     */
    @Nullable
    private static Framing victory(Scene scene, Shot shot, float tickDelta) {
        List<Scene.Subject> subjects = scene.subjects(shot.focus, tickDelta);
        if (subjects.isEmpty()) return null;
        // Takes the side of the first focus anchor whose side is known; an unknown side is
        // negative.
        int side = -1;
        for (Anchor anchor : shot.focus) {
            side = scene.sideOf(anchor);
            if (side >= 0) break;
        }
        if (side < 0) side = scene.mySide();
        class_243 c = centroid(subjects);
        double r = groupRadius(subjects, c);
        double t = CamMath.smoothstep(shot.progress(6));
        double fov = 50;
        return place(shot, c, scene.facing(side), shot.sign * CamMath.lerp(25, 60, t), 12,
                CamMath.fitDistance(r, fov) * 1.3, fov, 4, lowest(subjects), subjects, subjects);
    }

    /**
     * Close on the capture: follows the nearest active ball around the target, or looks low on the
     * target from a 30 degree offset.
     */
    @Nullable
    private static Framing capture(Scene scene, Shot shot, float tickDelta) {
        Scene.Subject target = first(scene, shot.focus, tickDelta);
        if (target == null) return null;
        int side = sideOf(scene, shot);
        // Follow the nearest capturing ball around the target when there is one.
        class_243 look = target.at(0.2);
        class_243 forward = scene.facing(side);
        double yaw = 30 * shot.sign;
        class_638 world = class_310.method_1551().field_1687;
        if (world != null) {
            // Searches a cube reaching max(5, twice the target radius) from the target's base.
            class_238 around = new class_238(target.base(), target.base()).method_1014(Math.max(5, target.radius() * 2));
            EmptyPokeBallEntity best = null;
            double bestDistance = Double.MAX_VALUE;
            // Keeps the ball nearest the target by squared distance, ignoring balls whose capture
            // state is NOT.
            for (EmptyPokeBallEntity ball : world.method_8390(EmptyPokeBallEntity.class, around, e -> true)) {
                if (ball.getCaptureState() == EmptyPokeBallEntity.CaptureState.NOT) continue;
                double d = ball.method_5707(target.base());
                if (d < bestDistance) { bestDistance = d; best = ball; }
            }
            if (best != null) {
                look = best.method_30950(tickDelta).method_1031(0, 0.15, 0);
                // The facing comes from the ball's angle, interpolated by tickDelta, so the camera
                // turns with the ball.
                double r = Math.toRadians(class_3532.method_17821(tickDelta, best.field_5982, best.method_36454()));
                forward = new class_243(Math.sin(r), 0, Math.cos(r));
                // Yaw swings from 28 down to 4 degrees over 2.2 s, ending almost straight behind
                // the ball's heading.
                yaw = CamMath.lerp(28, 4, CamMath.smoothstep(shot.seconds() / 2.2)) * shot.sign;
            }
        }
        double t = CamMath.smoothstep(shot.progress(4));
        // The distance eases 2.8 to 2.2 and is not fitted: the fit list is empty, so solve uses it
        // exactly. The target is framed, so it never counts as a blocker.
        return place(shot, look, forward, yaw, 14, CamMath.lerp(2.8, 2.2, t), 45, 6,
                look.field_1351 - 0.4, List.of(target), List.of());
    }

    /**
     * Face close-up for a reaction, looking high on the body from a shallow 4 degrees.
     */
    @Nullable
    private static Framing reaction(Scene scene, Shot shot, float tickDelta) {
        Scene.Subject s = first(scene, shot.focus, tickDelta);
        if (s == null) return null;
        int side = scene.mySide();
        // A trainer focus is framed from that trainer's side.
        int id = shot.focus.isEmpty() ? -1 : shot.focus.getFirst().entityId();
        for (int i = 0; i < 2; i++) {
            for (class_1297 trainer : scene.trainers(i)) {
                if (trainer.method_5628() == id) side = i;
            }
        }
        double t = CamMath.smoothstep(shot.progress(2));
        double fov = 40;
        double dist = CamMath.fitDistance(s.radius(), fov) * CamMath.lerp(1.45, 1.25, t);
        return place(shot, s.at(0.62), scene.facing(side), 25 * shot.sign, 4,
                dist, fov, 6, s.base().field_1351, List.of(s), List.of(s));
    }

    // --- the teams appear --------------------------------------------------

    /**
     * Opening shot: starts on the opposing side (its active subjects, or its trainers), then sweeps
     * along a curve over the arena to the establishing orbit view.
     */
    private static Framing intro(Scene scene, Shot shot, float tickDelta) {
        // At least 1.5 s, so a short or zero hold still gives a visible sweep.
        double duration = Math.max(1.5, shot.holdMs / 1000.0);
        double t = CamMath.smoothstep(shot.seconds() / duration);
        // Assumes sides are numbered 0 and 1.
        int other = 1 - scene.mySide();
        List<Scene.Subject> theirs = new ArrayList<>();
        for (Scene.Slot slot : scene.slots()) {
            if (slot.side != other || slot.active == null) continue;
            Scene.Subject s = scene.subject(slot, tickDelta);
            if (s != null) theirs.add(s);
        }
        if (theirs.isEmpty()) {
            // No active opposing subjects yet: their trainers stand in as subjects to aim at and
            // fit.
            for (class_1297 trainer : scene.trainers(other)) theirs.add(Scene.of(trainer, tickDelta));
        }
        // With neither subjects nor trainers, aims at the side centroid with the minimum radius of
        // 1.2.
        class_243 opp = theirs.isEmpty() ? scene.sideCentroid(other) : centroid(theirs);
        double oppRadius = theirs.isEmpty() ? 1.2 : Math.max(1.2, groupRadius(theirs, opp));

        class_243 axis = scene.axis();
        // The horizontal perpendicular to the axis, flipped by the shot's sign, picks which flank
        // the curve bows over.
        class_243 perp = new class_243(-axis.field_1350, 0, axis.field_1352).method_1021(shot.sign);
        // The end view is the orbit at 35 degrees on the same sign. orbit also rebuilds the
        // obstacle snapshot.
        Framing end = orbit(scene, 35 * shot.sign, tickDelta);
        double[] front = CamMath.direction(-axis.field_1352, -axis.field_1350, 45 * shot.sign, 8);
        // Opening view from in front of the opponents, 45 degrees off and 8 degrees up, fitted to
        // them.
        Aim start = solve(opp, front, CamMath.fitDistance(oppRadius, 50) * 1.3, 48, theirs, 0);

        // Quadratic curve from the opening view, over the arena's side, to the orbit view.
        class_243 startPoint = start.eye().method_1031(0, 0.2, 0);
        // Control point off to the flank and high above the center. Span 10 and largest size 2 put
        // it 14 blocks out and 4.5 + 3 + 1 = 8.5 blocks up.
        class_243 controlPoint = scene.center()
                .method_1019(perp.method_1021(scene.span() * 0.9 + 5))
                .method_1031(0, scene.span() * 0.45 + 3 + scene.maxSize() * 0.5, 0);
        class_243 endPoint = end.eye();
        class_243 eye = new class_243(
                CamMath.bezier(startPoint.field_1352, controlPoint.field_1352, endPoint.field_1352, t),
                CamMath.bezier(startPoint.field_1351, controlPoint.field_1351, endPoint.field_1351, t),
                CamMath.bezier(startPoint.field_1350, controlPoint.field_1350, endPoint.field_1350, t));
        // The look point moves in a straight line while the eye follows the curve.
        class_243 look = start.look().method_35590(end.look(), t);
        // Fov widens from 48 to 55. The fitted list switches from the opponents to the orbit's
        // subjects at the midpoint, which is what overflow then checks.
        return new Framing(eye, look, CamMath.lerp(48, 55, t), 12,
                boxes(), true, t < 0.5 ? theirs : end.fitted(), 0);
    }

    // --- finalize: fit the subjects, then keep the view clear ---

    /**
     * Places a lens around {@code look} at yaw/elevation offsets from {@code forward}. When the
     * shot hasn't searched yet, or its chosen view has become blocked, searches yaw/elevation offsets
     * for a view clear of the other bodies and of blocks, and keeps the best offsets on the shot.
     */
    private static Framing place(Shot shot, class_243 look, class_243 forward, double yaw, double elevation,
                                 double dist, double fov, double speed, double groundY,
                                 List<Scene.Subject> framed, List<Scene.Subject> fit) {
        // An obstacle is dropped when its base is within 0.01 of a framed subject's base (squared
        // distance below 1e-4). Boxes are only padded bodies, not blocks.
        List<class_238> blockers = new ArrayList<>();
        for (Obstacle obstacle : obstacles) {
            // The framed subjects themselves are not blockers.
            boolean isFramed = false;
            for (Scene.Subject s : framed) if (s.base().method_1025(obstacle.base()) < 1e-4) isFramed = true;
            if (!isFramed) blockers.add(obstacle.box());
        }
        // Action shots (except the win) reserve room at the top for the banner.
        int rows = !fit.isEmpty() && shot.type.action() && shot.type != Shot.Type.WIN
                ? Math.max(2, Director.get().bannerRows()) : 0;
        // Uses System.nanoTime for the recheck interval, so only differences between readings are
        // meaningful.
        long now = System.nanoTime();
        // Searches on the shot's first placement, or when the last search had nothing framed and
        // now something is.
        boolean research = !shot.yawFixed || (shot.searchedBlind && !framed.isEmpty());
        // At most every 0.6 s, rebuilds the current view with the stored offsets and searches
        // again only if a body now crosses the line or holds the eye.
        if (!research && now - shot.lastSearch > 600_000_000L) {
            Aim current = aim(look, forward, yaw + shot.yawFix, elevation + shot.elevationFix,
                    dist, fov, groundY, fit, rows);
            research = !segmentClear(blockers, current.look(), current.eye());
        }
        if (research) {
            shot.yawFixed = true;
            shot.searchedBlind = framed.isEmpty();
            shot.lastSearch = now;
            shot.yawFix = 0;
            shot.elevationFix = 0;
            // Tries move in the same direction as the base yaw, so the shot's own flank is
            // explored first; yaw 0 counts as positive.
            double outward = yaw < 0 ? -1 : 1;
            // The first pass also keeps the eye out of a margin around each blocker; a view clear of
            // bodies with a mostly open line of sight scores 2 and ends the search.
            double bestScore = -1;
            // Pass 0 demands the 1.8 margin of clearOf; pass 1, reached only when nothing scored
            // 1.5, accepts any view whose segment is clear.
            for (int pass = 0; pass < 2 && bestScore < 1.5; pass++) {
                for (double tryElevation : ELEVATION_TRIES) {
                    for (double tryYaw : YAW_TRIES) {
                        Aim a = aim(look, forward, yaw + outward * tryYaw, elevation + tryElevation,
                                dist, fov, groundY, fit, rows);
                        double span = a.eye().method_1022(a.look());
                        boolean battlers = pass == 0 ? clearOf(blockers, a.look(), a.eye())
                                : segmentClear(blockers, a.look(), a.eye());
                        // Share of the look-to-eye segment free of block outlines, capped at 1,
                        // with at least 0.1 as the divisor.
                        double seen = Math.min(1, sightDistance(a.look(), a.eye()) / Math.max(0.1, span));
                        // A clear view with 90% sight scores 2. A body-clear view scores its sight
                        // share, a blocked one half of it. Each offset degree costs 0.001, so yaw
                        // 40 with elevation 18 scores 2 - 0.058 = 1.942.
                        double score = (seen >= 0.9 && battlers ? 2.0 : battlers ? seen : seen * 0.5)
                                - 0.001 * (Math.abs(tryYaw) + Math.abs(tryElevation));
                        if (score > bestScore) {
                            bestScore = score;
                            shot.yawFix = outward * tryYaw;
                            shot.elevationFix = tryElevation;
                        }
                        // The first fully clear yaw ends this elevation's row; the check below
                        // then ends the pass.
                        if (seen >= 0.9 && battlers) break;
                    }
                    if (bestScore >= 1.5) break;
                }
            }
        }
        // The search results are stored as offsets, not positions, so they keep following the
        // moving look point and facing on later frames.
        Aim a = aim(look, forward, yaw + shot.yawFix, elevation + shot.elevationFix, dist, fov, groundY, fit, rows);
        return new Framing(a.eye(), a.look(), fov, speed, blockers, false, fit, rows);
    }

    /** Solves the lens and keeps the eye above the ground: first by steepening the elevation at the
     *  same distance, then by clamping the eye's height. */
    private static Aim aim(class_243 look, class_243 forward, double yaw, double elevation, double dist,
                           double fov, double groundY, List<Scene.Subject> fit, int rows) {
        // The eye must stay 0.35 above the given ground height.
        double floor = groundY + 0.35;
        Aim result = solve(look, CamMath.direction(
                forward.field_1352, forward.field_1350, yaw, elevation), dist, fov, fit, rows);
        if (result.eye().field_1351 < floor) {
            double span = Math.max(0.1, result.eye().method_1022(result.look()));
            // Elevation at which the solved distance would put the eye at the floor. Look y 1,
            // floor 0.35 and span 5 give asin(-0.13), about -7.5 degrees, so the retry uses at
            // least -6.5.
            double need = Math.toDegrees(Math.asin(
                    CamMath.clamp((floor - result.look().field_1351) / span, -1, 1)));
            // The retry fits again and may change the distance, hence the second check below.
            result = solve(look, CamMath.direction(forward.field_1352, forward.field_1350,
                    yaw, Math.max(elevation, need + 1)), dist, fov, fit, rows);
            if (result.eye().field_1351 < floor) {
                // Last resort: the eye's height is clamped to the floor while x, z and the look
                // stay unchanged.
                result = new Aim(new class_243(result.eye().field_1352, floor, result.eye().field_1350), result.look());
            }
        }
        return result;
    }

    /** Fits the subjects' box corners (and, with a banner, their heads below it) into the frame along
     *  direction {@code u} (see {@link CamMath#fit}). */
    private static Aim solve(class_243 look, double[] u, double dist, double fov,
                             List<Scene.Subject> fit, int rows) {
        // Nothing to fit: the eye sits exactly dist along u from look, and the look is not slid.
        if (fit.isEmpty()) return new Aim(look.method_1031(u[0] * dist, u[1] * dist, u[2] * dist), look);
        // Eight box corners per subject, plus the head point when a banner takes screen rows.
        int perSubject = rows > 0 ? 9 : 8;
        double[] points = new double[fit.size() * perSubject * 3];
        double[] top = new double[fit.size() * perSubject];
        // The factor 2 turns a share of screen height into a share of the half-height. A 0.15
        // banner leaves heads 0.95 - 0.3 = 0.65 of the way up.
        double headLimit = 0.95 - 2.0 * bannerFraction(rows);
        int i = 0;
        for (Scene.Subject s : fit) {
            double[] corners = s.corners();
            for (int c = 0; c < 8; c++) {
                // Points are passed relative to the look point.
                points[i * 3] = corners[c * 3] - look.field_1352;
                points[i * 3 + 1] = corners[c * 3 + 1] - look.field_1351;
                points[i * 3 + 2] = corners[c * 3 + 2] - look.field_1350;
                // Each point gets its own top limit; box corners use the general one.
                top[i++] = TOP_LIMIT;
            }
            if (rows > 0) {
                class_243 h = s.head();
                points[i * 3] = h.field_1352 - look.field_1352;
                points[i * 3 + 1] = h.field_1351 - look.field_1351;
                points[i * 3 + 2] = h.field_1350 - look.field_1350;
                top[i++] = headLimit;
            }
        }
        // Uses the lens fov actually rendered, which may be the player's option rather than the
        // shot's.
        double tanY = Math.tan(Math.toRadians(lensFov(fov)) / 2);
        double tanX = tanY * aspect();
        // From its use below, r[0] is the distance along u, and r[1] and r[2] scale the two slide
        // axes stored in r[3..5] and r[6..8].
        double[] r = CamMath.fit(u[0], u[1], u[2], points, top, tanX, tanY, SIDE_LIMIT, BOTTOM_LIMIT, dist);
        class_243 slid = look.method_1031(
                r[3] * r[1] + r[6] * r[2], r[4] * r[1] + r[7] * r[2], r[5] * r[1] + r[8] * r[2]);
        return new Aim(slid.method_1031(u[0] * r[0], u[1] * r[0], u[2] * r[0]), slid);
    }

    /** The shot's fov in cinematic mode, otherwise the player's own fov option. */
    static double lensFov(double fov) {
        // The player's fov option value is an Integer, widened to double.
        return ClientConfig.get().cinematicFov ? fov
                : class_310.method_1551().field_1690.method_41808().method_41753();
    }

    static double aspect() {
        class_1041 window = class_310.method_1551().method_22683();
        // Falls back to 16:9 when the divisor is zero or negative, avoiding a division by zero.
        return window.method_4506() <= 0 ? 16.0 / 9.0 : (double) window.method_4489() / window.method_4506();
    }

    /** Fraction of the screen height the banner takes for {@code rows} rows. */
    static double bannerFraction(int rows) {
        if (rows <= 0) return 0;
        // Without a usable height, assumes the banner takes 15% of the screen.
        int height = class_310.method_1551().method_22683().method_4502();
        return height <= 0 ? 0.15
                : BannerRenderer.heightFor(rows) * ClientConfig.get().bannerScale / height;
    }

    /**
     * Worst overshoot of the fitted subjects past the frame edges for a camera at {@code pos} looking
     * at {@code look} (positive = outside; 1 when a point is behind the lens).
     */
    static double overflow(Framing framing, class_243 pos, class_243 look, double fov) {
        // No fitted subjects, or an eye on top of the look point, gives negative infinity, which
        // means nothing overflows.
        class_243 f = look.method_1020(pos);
        if (framing.fitted().isEmpty() || f.method_1027() < 1e-6) return Double.NEGATIVE_INFINITY;
        f = f.method_1029();
        class_243 right = new class_243(-f.field_1350, 0, f.field_1352);
        // Looking straight up or down leaves no horizontal right vector, so the x axis stands in.
        right = right.method_1027() < 1e-6 ? new class_243(1, 0, 0) : right.method_1029();
        class_243 up = right.method_1036(f);
        double tanY = Math.tan(Math.toRadians(fov) / 2);
        double tanX = tanY * aspect();
        double worst = Double.NEGATIVE_INFINITY;
        for (Scene.Subject s : framing.fitted()) {
            double[] corners = s.corners();
            for (int c = 0; c < 8; c++) {
                class_243 rel = new class_243(corners[c * 3], corners[c * 3 + 1], corners[c * 3 + 2]).method_1020(pos);
                double z = rel.method_1026(f);
                // A point less than 0.05 in front of the lens counts as fully outside.
                if (z < 0.05) return 1;
                // Projected offset over the half-extent, minus 1. A corner 1.2 across at depth 2
                // with tanX 1 gives 0.6 - 1 = -0.4, inside the frame.
                worst = Math.max(worst, Math.max(
                        Math.abs(rel.method_1026(right)) / (z * tanX),
                        Math.abs(rel.method_1026(up)) / (z * tanY)) - 1);
            }
            if (framing.bannerRows() > 0) {
                class_243 rel = s.head().method_1020(pos);
                double z = rel.method_1026(f);
                if (z < 0.05) return 1;
                // Heads are measured upward only, with the banner's share of the half-height
                // added, so a head under the banner counts as overflow.
                worst = Math.max(worst,
                        rel.method_1026(up) / (z * tanY) + 2 * bannerFraction(framing.bannerRows()) - 1);
            }
        }
        return worst;
    }

    /** No blocker crosses the segment, and the eye keeps a 1.8 margin around every blocker. */
    private static boolean clearOf(List<class_238> blockers, class_243 look, class_243 eye) {
        for (class_238 box : blockers) {
            // Each box is grown by 1.8 in every direction for the eye test only; the segment test
            // uses the plain box.
            if (box.method_1014(1.8).method_1006(eye) || box.method_992(look, eye).isPresent()) return false;
        }
        return true;
    }

    /** No blocker contains the eye or crosses the segment from look to eye. */
    private static boolean segmentClear(List<class_238> blockers, class_243 look, class_243 eye) {
        for (class_238 box : blockers) {
            if (box.method_1006(eye) || box.method_992(look, eye).isPresent()) return false;
        }
        return true;
    }

    /** Snapshots the active subjects and both sides' trainers as obstacles. */
    private static void collectObstacles(Scene scene, float tickDelta) {
        // Builds a fresh list and swaps the field afterwards, so boxes() and place always see one
        // complete snapshot. Trainers are wrapped with Scene.of to share the same box logic.
        List<Obstacle> list = new ArrayList<>();
        for (Scene.Subject s : scene.activeSubjects(tickDelta)) list.add(new Obstacle(s.base(), box(s)));
        for (int side = 0; side < 2; side++) {
            for (class_1297 trainer : scene.trainers(side)) {
                Scene.Subject s = Scene.of(trainer, tickDelta);
                list.add(new Obstacle(s.base(), box(s)));
            }
        }
        obstacles = list;
    }

    /**
     * Copies every obstacle's box, framed subjects included; the lift-only shots use this.
     */
    private static List<class_238> boxes() {
        List<class_238> out = new ArrayList<>(obstacles.size());
        for (Obstacle obstacle : obstacles) out.add(obstacle.box());
        return out;
    }

    /** The hitbox joined with the rendered extent, padded sideways and upward. */
    private static class_238 box(Scene.Subject s) {
        // The hitbox is centered on the base horizontally and rises from it by the subject's
        // height.
        double half = s.width() / 2.0;
        class_243 b = s.base();
        class_238 hitbox = new class_238(b.field_1352 - half, b.field_1351, b.field_1350 - half,
                b.field_1352 + half, b.field_1351 + s.height(), b.field_1350 + half);
        return hitbox.method_991(s.view()).method_1009(0.3, 0, 0.3).method_1012(0, 0.25, 0).method_1012(0, -0.1, 0);
    }

    /** A framing made safe against blocks: final eye, look, minimum kept distance and fov. */
    public record Resolved(class_243 eye, class_243 look, double minKeep, double fov) {}

    /**
     * Moves the look point into open air, then keeps the eye clear of blockers and blocks: rising over
     * a block when there's room, otherwise pulling in and widening the fov to compensate.
     */
    public static Resolved resolve(Framing framing) {
        // A look point inside a block would make every raycast start buried, so it is moved into
        // the open first.
        class_243 look = openAir(framing.look(), framing.eye());
        class_243 eye = framing.eye();
        // A look point lifted straight up carries the eye with it.
        class_243 moved = look.method_1020(framing.look());
        // Only a purely upward move is carried to the eye; a move along the eye line leaves the
        // eye in place.
        if (moved.method_37268() < 1e-8 && moved.field_1351 > 0) {
            eye = eye.method_1019(moved);
        }
        class_638 world = class_310.method_1551().field_1687;
        if (world != null && !open(world, look)) {
            // Still buried: re-aim at the first fitted subject whose center is in open air.
            for (Scene.Subject s : framing.fitted()) {
                class_243 c = s.center();
                if (!open(world, c)) continue;
                // Shifts the eye by the same amount, so the view keeps its direction and distance.
                eye = eye.method_1019(c.method_1020(look));
                look = c;
                break;
            }
        }
        class_243 dir = eye.method_1020(look);
        double len = dir.method_1033();
        // Eye and look coincide: nothing to fix, and the minimum kept distance is 0.6.
        if (len < 1e-3) return new Resolved(eye, look, 0.6, framing.fov());
        double keep = len;
        if (framing.liftOnly()) {
            // Lift-only: raise the eye out of any blocker it sits in.
            for (class_238 box : framing.blockers()) {
                // Raised to 0.3 above the top of each containing box in list order, so a later box
                // can raise it again.
                if (box.method_1006(eye)) eye = new class_243(eye.field_1352, box.field_1325 + 0.3, eye.field_1350);
            }
            dir = eye.method_1020(look);
            len = dir.method_1033();
            keep = len;
        }
        // The kept distance never exceeds the current distance.
        double minKeep = Math.min(len, minKeep(framing.fitted(), look, dir.method_1021(1 / len)));
        // Otherwise pull in in front of blockers, never closer than minKeep.
        if (!framing.liftOnly()) for (class_238 box : framing.blockers()) {
            Optional<class_243> hit = box.method_992(look, eye);
            // Pulls to 0.3 in front of where the segment enters the box, but not nearer than
            // minKeep.
            if (hit.isPresent()) keep = Math.min(keep, Math.max(minKeep, hit.get().method_1022(look) - 0.3));
        }
        // A block in the line of sight: rise over it when pulling in would leave too little distance.
        double blocked = blockDistance(look, eye);
        // blockDistance is infinite when nothing is hit, so this runs only when a block lies
        // within the segment.
        if (blocked < len) {
            double room = blocked - 0.35;
            // Needed distance, between minKeep and len: at least 4 or 60% for lift-only framings,
            // else 1.6 or 45%. With len 10 and a block at 3, room is 2.65 and enough is 4.5, so a
            // rise is tried.
            double enough = Math.min(len,
                    Math.max(minKeep, framing.liftOnly() ? Math.max(4, len * 0.6) : Math.max(1.6, len * 0.45)));
            if (room < enough) {
                class_243 risen = rise(look, dir, len, enough);
                if (risen != null) {
                    rises++;
                    return new Resolved(risen, look, minKeep, framing.fov());
                }
            }
            pulls++;
            // Pulling in stops 0.35 before the block and may go nearer than minKeep.
            keep = Math.min(keep, room);
        }
        // The eye always stays at least 0.6 from the look point.
        keep = Math.max(0.6, keep);
        if (keep >= len) return new Resolved(eye, look, minKeep, framing.fov());
        // Pulled in: widen the fov to show about as much, capped at 85 degrees unless already wider.
        double half = Math.toRadians(framing.fov()) / 2;
        // Keeps the same width at the look point. Fov 50, len 10, keep 5: half-angle 25 degrees,
        // tan 0.466 doubled to 0.933, giving about 86 degrees, capped to 85.
        double wider = Math.toDegrees(2 * Math.atan(Math.tan(half) * len / keep));
        return new Resolved(look.method_1019(dir.method_1021(keep / len)), look, minKeep, Math.min(Math.max(framing.fov(), 85), wider));
    }

    /** Smallest distance from {@code look} along {@code unit} that keeps the eye outside the fitted
     *  subjects' rendered boxes that the ray passes through. */
    private static double minKeep(List<Scene.Subject> fitted, class_243 look, class_243 unit) {
        // At least 0.6 even when no box is involved.
        double keep = 0.6;
        // A far point 400 along the ray lets a reverse cast find where the ray leaves each box.
        class_243 far = look.method_1019(unit.method_1021(400));
        for (Scene.Subject s : fitted) {
            class_238 box = s.view().method_1014(0.25);
            // Skips subjects whose box, grown by 0.25, neither holds the look point nor meets the
            // ray.
            if (!box.method_1006(look) && box.method_992(look, far).isEmpty()) continue;
            Optional<class_243> exit = box.method_992(far, look);
            // The exit is found by casting from the far point back toward look; the eye keeps 0.3
            // beyond it.
            if (exit.isPresent()) keep = Math.max(keep, exit.get().method_1022(look) + 0.3);
        }
        return keep;
    }

    /** Raised eye at the same distance with a clear or long enough line of sight; null when none of
     *  the rises works. */
    @Nullable
    private static class_243 rise(class_243 look, class_243 dir, double len, double enough) {
        // The horizontal heading of the eye; a vertical direction falls back to +x.
        double horizontal = Math.sqrt(dir.field_1352 * dir.field_1352 + dir.field_1350 * dir.field_1350);
        double hx = horizontal < 1e-4 ? 1 : dir.field_1352 / horizontal;
        double hz = horizontal < 1e-4 ? 0 : dir.field_1350 / horizontal;
        double elevation = Math.toDegrees(Math.atan2(dir.field_1351, horizontal));
        for (double extra : RISE_TRIES) {
            // Each try adds elevation, capped at 82 degrees so the heading stays defined.
            double e = Math.toRadians(Math.min(82, elevation + extra));
            class_243 eye = look.method_1031(hx * Math.cos(e) * len, Math.sin(e) * len, hz * Math.cos(e) * len);
            double blocked = blockDistance(look, eye);
            // A miss returns infinity, so a fully clear rise is taken at the full distance.
            if (blocked >= len) return eye;
            // Otherwise a partial rise is taken, pulled to 0.35 before the block, if that still
            // leaves max(enough, 60% of len).
            if (blocked - 0.35 >= Math.max(enough, len * 0.6)) {
                return look.method_1019(eye.method_1020(look).method_1021((blocked - 0.35) / len));
            }
        }
        return null;
    }

    /**
     * Final safety pass on a camera position: pulls in in front of blocks in the line of sight, moves
     * the eye out of geometry, and out of water when the look point is dry.
     */
    public static class_243 settle(class_243 look, class_243 pos, double minKeep) {
        class_638 world = class_310.method_1551().field_1687;
        // Without a world there is nothing to test against, so the position stays as it is.
        if (world == null) return pos;
        look = openAir(look, pos);
        class_243 dir = pos.method_1020(look);
        double len = dir.method_1033();
        // Lines of 0.5 or less are skipped; raycast returns no hit for them anyway.
        if (len > 0.5) {
            double blocked = blockDistance(look, pos);
            if (blocked < len) {
                sightFixes++;
                // Pulls 0.3 in front of the block, but never nearer than 0.5 to the look point.
                pos = look.method_1019(dir.method_1021(Math.max(0.5, blocked - 0.3) / len));
            }
        }
        if (!roomy(world, pos)) {
            roomFixes++;
            class_243 found = null;
            class_243 toLook = look.method_1020(pos);
            // How far the eye may move toward the look point before crossing minKeep; 0 when it is
            // already nearer.
            double room = Math.max(0, pos.method_1022(look) - minKeep);
            // Up first.
            for (int i = 1; i <= 8 && found == null; i++) {
                class_243 p = pos.method_1031(0, i * 0.25, 0);
                if (roomy(world, p) && blockDistance(look, p) >= p.method_1022(look)) found = p;
            }
            // Then toward the look point, no closer than minKeep.
            for (int i = 1; i <= 8 && found == null && toLook.method_1033() > 1e-3; i++) {
                double step = i * 0.25;
                if (step > room) break;
                class_243 p = pos.method_1019(toLook.method_1021(step / toLook.method_1033()));
                if (roomy(world, p)) found = p;
            }
            // Then small nudges in every direction.
            for (double r : NUDGES) {
                if (found != null) break;
                for (class_243 d : DIRECTIONS) {
                    class_243 p = pos.method_1019(d.method_1021(r));
                    if (roomy(world, p) && blockDistance(look, p) >= p.method_1022(look)) {
                        found = p;
                        break;
                    }
                }
            }
            // Then slide along the line toward the look point.
            for (int i = 1; i <= 9 && found == null; i++) {
                class_243 p = pos.method_35590(look, i / 10.0);
                if (roomy(world, p)) found = p;
            }
            // If nothing fits, the eye is left where it was.
            if (found != null) pos = found;
        }
        // Only moves out of fluid when the look point is dry, so an underwater scene stays
        // underwater.
        if (submerged(world, pos) && !submerged(world, look)) {
            // Rise to just above the fluid surface, or nudge to a dry spot.
            class_2338 at = class_2338.method_49638(pos);
            int i = 0;
            // Walks up at most 8 blocks to the first block without fluid.
            for (; i < 8 && !world.method_8316(at).method_15769(); at = at.method_10084(), i++) {}
            // 0.25 above the bottom of that dry block, keeping x and z.
            class_243 above = new class_243(pos.field_1352, at.method_10264() + 0.25, pos.field_1350);
            class_243 dry = roomy(world, above) ? above
                    : null;
            for (int r = 0; r < NUDGES.length && dry == null; r++) {
                for (class_243 d : DIRECTIONS) {
                    class_243 p = pos.method_1019(d.method_1021(NUDGES[r]));
                    if (!submerged(world, p) && roomy(world, p) && blockDistance(look, p) >= p.method_1022(look)) {
                        dry = p;
                        break;
                    }
                }
            }
            // When no dry spot is found the eye stays in the fluid, and the counter is not
            // incremented.
            if (dry != null) {
                waterFixes++;
                pos = dry;
            }
        }
        return pos;
    }

    /** The fallback counters since the last report, as a debug segment; resets them. */
    static String fallbackReport() {
        // Empty when nothing fell back; otherwise a segment with a leading space, ready to append
        // to a debug line.
        String out = (rises + pulls + sightFixes + roomFixes + waterFixes) == 0 ? ""
                : String.format(" rise=%d pull=%d sight=%d room=%d water=%d",
                rises, pulls, sightFixes, roomFixes, waterFixes);
        // Zeroed after reading, so each report covers only the time since the previous one.
        waterFixes = roomFixes = sightFixes = pulls = rises = 0;
        return out;
    }

    /** No collision in a box around {@code p}, and no block shape touching a smaller box around it. */
    private static boolean roomy(class_638 world, class_243 p) {
        // The first test uses a cube 0.44 wide (LENS on each side).
        if (!world.method_52569(null, new class_238(p.field_1352 - LENS, p.field_1351 - LENS, p.field_1350 - LENS,
                p.field_1352 + LENS, p.field_1351 + LENS, p.field_1350 + LENS))) return false;
        class_238 lens = new class_238(p.field_1352 - 0.12, p.field_1351 - 0.12,
                p.field_1350 - 0.12, p.field_1352 + 0.12, p.field_1351 + 0.12,
                p.field_1350 + 0.12);
        // Visits every block position the 0.24-wide cube overlaps.
        for (class_2338 at : class_2338.method_10097(
                class_2338.method_49637(lens.field_1323, lens.field_1322, lens.field_1321),
                class_2338.method_49637(lens.field_1320, lens.field_1325, lens.field_1324))) {
            class_265 shape = world.method_8320(at).method_26218(world, at);
            // Compares each non-empty shape's bounds, placed at its block, against the small cube.
            if (!shape.method_1110() && shape.method_1107().method_996(at).method_994(lens)) return false;
        }
        return true;
    }

    /** {@code p} is below the fluid surface of its block. */
    private static boolean submerged(class_638 world, class_243 p) {
        class_2338 at = class_2338.method_49638(p);
        class_3610 fluid = world.method_8316(at);
        // The eye is submerged when its y is below the block's bottom plus the fluid height there.
        return !fluid.method_15769() && p.field_1351 < at.method_10264() + fluid.method_15763(world, at);
    }

    /** Moves a buried {@code look} toward the eye, or else upward, to the first open spot. */
    private static class_243 openAir(class_243 look, class_243 eye) {
        class_638 world = class_310.method_1551().field_1687;
        // Without a world, or when the point is already open, it is returned as is.
        if (world == null || open(world, look)) return look;
        class_243 toEye = eye.method_1020(look);
        double len = toEye.method_1033();
        if (len > 1e-3) {
            class_243 step = toEye.method_1021(0.25 / len);
            class_243 p = look;
            // Steps 0.25 toward the eye, at most 8 times and stopping before the last step. len 1
            // allows 3 steps, reaching 0.75.
            for (int i = 0; i < Math.min(8, (int) (len / 0.25) - 1); i++) {
                p = p.method_1019(step);
                if (open(world, p)) return p;
            }
        }
        class_243 p = look;
        // Then up to 8 blocks straight up in 0.5 steps.
        for (int i = 0; i < 16; i++) {
            p = p.method_1031(0, 0.5, 0);
            if (open(world, p)) return p;
        }
        // Still buried: the original point is returned unchanged.
        return look;
    }

    /** No collision in a 0.1 box around {@code p}. */
    private static boolean open(class_638 world, class_243 p) {
        return world.method_52569(null, new class_238(p.field_1352 - 0.1, p.field_1351 - 0.1, p.field_1350 - 0.1,
                p.field_1352 + 0.1, p.field_1351 + 0.1, p.field_1350 + 0.1));
    }

    /** Distance from {@code look} to the first block collision shape toward {@code eye}. */
    private static double blockDistance(class_243 look, class_243 eye) {
        // Tests collision shapes; sightDistance tests outline shapes, so it also sees blocks that
        // nothing collides with.
        return hitDistance(look, raycast(look, eye, class_3959.class_3960.field_17558));
    }

    /** Distance from {@code look} to the first block outline shape toward {@code eye}. */
    private static double sightDistance(class_243 look, class_243 eye) {
        return hitDistance(look, raycast(look, eye, class_3959.class_3960.field_17559));
    }

    private static double hitDistance(class_243 look, @Nullable class_3965 hit) {
        // A null or missed result is infinite, which callers read as a clear line.
        return hit == null || hit.method_17783() == class_239.class_240.field_1333
                ? Double.POSITIVE_INFINITY : hit.method_17784().method_1022(look);
    }

    @Nullable
    private static class_3965 raycast(class_243 from, class_243 to) {
        return raycast(from, to, class_3959.class_3960.field_17558);
    }

    @Nullable
    private static class_3965 raycast(class_243 from, class_243 to, class_3959.class_3960 shapes) {
        class_310 mc = class_310.method_1551();
        // Needs both the world and the player entity for the ray context.
        if (mc.field_1687 == null || mc.field_1724 == null) return null;
        class_243 dir = to.method_1020(from);
        double len = dir.method_1033();
        // Segments under 0.5 are not cast at all and count as clear.
        if (len < 0.5) return null;
        // Start slightly past the look point so its own block isn't counted.
        class_243 start = from.method_1019(dir.method_1021(0.4 / len));
        return mc.field_1687.method_17742(new class_3959(start, to,
                shapes, class_3959.class_242.field_1348, mc.field_1724));
    }

    // --- lookup helpers ----------------------------------------------------

    private static int sideOf(Scene scene, Shot shot) {
        // An unknown side (negative) is treated as side 0.
        return Math.max(0, scene.sideOf(shot.focus.isEmpty() ? shot.owner : shot.focus.getFirst()));
    }

    @Nullable
    private static Scene.Subject first(Scene scene, List<Anchor> anchors, float tickDelta) {
        // The first anchor that resolves to any subject wins, and its first subject is used.
        for (Anchor anchor : anchors) {
            List<Scene.Subject> subjects = scene.subjects(anchor, tickDelta);
            if (!subjects.isEmpty()) return subjects.getFirst();
        }
        return null;
    }

    /** Which way is "outside" for the focused slot relative to its side's centroid; the shot's own
     *  sign when it sits near the middle or has no slot. */
    private static int outward(Scene scene, Shot shot) {
        // Needs a focused slot with a known base; otherwise the shot's sign decides.
        Scene.Slot slot = shot.focus.isEmpty() ? null : scene.slot(shot.focus.getFirst().slot());
        if (slot == null || slot.base == null) return shot.sign;
        class_243 offset = slot.base.method_1020(scene.sideCentroid(slot.side));
        class_243 f = scene.facing(slot.side);
        // Sideways offset from the side's centroid across its facing. Facing (0, 0, 1) with offset
        // (1, 0, 0) gives -1, so it returns -1.
        double across = offset.field_1352 * -f.field_1350 + offset.field_1350 * f.field_1352;
        // Slots within 0.4 of the middle have no clear outside, so the shot's sign decides.
        if (Math.abs(across) < 0.4) return shot.sign;
        return across > 0 ? 1 : -1;
    }

    static class_243 centroid(List<Scene.Subject> subjects) {
        class_243 sum = class_243.field_1353;
        for (Scene.Subject s : subjects) sum = sum.method_1019(s.center());
        // Every caller here checks for an empty list first; an empty one would divide by zero.
        return sum.method_1021(1.0 / subjects.size());
    }

    static double groupRadius(List<Scene.Subject> subjects, class_243 c) {
        // At least 1, and otherwise the farthest reach of any subject: its center's distance from
        // c plus its radius.
        double r = 1;
        for (Scene.Subject s : subjects) r = Math.max(r, s.center().method_1022(c) + s.radius());
        return r;
    }

    private static double lowest(List<Scene.Subject> subjects) {
        double y = Double.MAX_VALUE;
        for (Scene.Subject s : subjects) y = Math.min(y, s.base().field_1351);
        // An empty list gives ground level 0 rather than the sentinel.
        return y == Double.MAX_VALUE ? 0 : y;
    }
}
