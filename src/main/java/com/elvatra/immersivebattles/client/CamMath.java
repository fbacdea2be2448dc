/*
 * Stateless camera helpers working on plain doubles and arrays. yaw, pitch and direction convert
 * between displacement vectors and angles. bezier, smoothstep, lerp and approach shape motion over
 * time. fit picks a camera distance and screen offsets that keep a set of points in frame: it
 * searches each offset with argMin, takes the largest distance any constraint needs, then pulls
 * each offset back toward zero with slide.
 */
package com.elvatra.immersivebattles.client;

import java.util.function.DoubleUnaryOperator;

/**
 * Pure camera math. No Minecraft types.
 *
 * <p>Yaw and pitch follow Minecraft's conventions: yaw 0 faces +Z, and positive pitch looks down.
 */
public final class CamMath {

  private CamMath() {}

  /** Yaw that points at {@code (dx, dz)}; 0 when the displacement is zero. */
  public static double yaw(double dx, double dz) {
    // Example: (dx, dz) = (1, 0) gives atan2(-1, 0) = -90, so facing +X is yaw -90, while (0, 1)
    // gives 0.
    return Math.toDegrees(Math.atan2(-dx, dz));
  }

  /** Pitch that points at {@code (dx, dy, dz)}; positive looks down. */
  public static double pitch(double dx, double dy, double dz) {
    // Example: a target 1 up and 1 away horizontally gives -45, looking up.
    return Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
  }

  /**
   * Unit direction from the horizontal vector {@code (fx, fz)}, rotated by {@code yawOffset}
   * degrees around the up axis and tilted to {@code elevation} degrees above horizontal.
   *
   * <p>A near-zero horizontal vector falls back to +Z.
   *
   * @return {@code {dx, dy, dz}} unit vector.
   */
  public static double[] direction(double fx, double fz, double yawOffset, double elevation) {
    double len = Math.sqrt(fx * fx + fz * fz);
    if (len < 1e-6) {
      fx = 0;
      fz = 1;
      len = 1;
    }
    // The angle here runs from +X toward +Z, unlike yaw; with yawOffset 90 the input (0, 1)
    // becomes (-1, 0).
    double a = Math.atan2(fz / len, fx / len) + Math.toRadians(yawOffset);
    double e = Math.toRadians(elevation);
    // cos(e) scales the horizontal part so the vector keeps length 1 at any elevation.
    return new double[] {Math.cos(a) * Math.cos(e), Math.sin(e), Math.sin(a) * Math.cos(e)};
  }

  /**
   * Camera distance from centre that fits a subject of bounding radius {@code radius} in a FOV of
   * {@code fovDegrees}, clamped to 10..150 degrees.
   */
  public static double fitDistance(double radius, double fovDegrees) {
    double half = Math.toRadians(Math.max(10, Math.min(150, fovDegrees))) / 2.0;
    // Example: radius 2 at FOV 60 gives a half angle of 30 degrees and a distance of 2 / 0.5 = 4.
    return radius / Math.sin(half);
  }

  /** Quadratic Bezier. */
  public static double bezier(double p0, double p1, double p2, double t) {
    double u = 1 - t;
    return u * u * p0 + 2 * u * t * p1 + t * t * p2;
  }

  public static double smoothstep(double t) {
    t = clamp(t, 0, 1);
    return t * t * (3 - 2 * t);
  }

  public static double lerp(double a, double b, double t) {
    return a + (b - a) * t;
  }

  public static double clamp(double v, double lo, double hi) {
    return v < lo ? lo : Math.min(v, hi);
  }

  /** Framerate-independent exponential approach: the fraction of the remaining gap to cover in
   * {@code dtSeconds}, where {@code speed} is the exponential's rate constant (higher settles
   * faster). */
  public static double approach(double dtSeconds, double speed) {
    // Example: speed 10 over 0.1 s covers 1 - e^-1, about 0.63 of the gap, and two 0.05 s steps
    // cover the same total, so the result does not depend on frame rate; a negative dt covers
    // nothing.
    return 1 - Math.exp(-Math.max(0, dtSeconds) * speed);
  }

  /**
   * Fits a camera looking back along {@code (ux, uy, uz)} so that every point in {@code points}
   * ({@code x, y, z} triples) stays in frame. {@code tanX}/{@code tanY} are the view's half-angle
   * tangents, {@code side} and {@code bottom} the usable screen fractions, and {@code top} each
   * point's usable fraction above it.
   *
   * @return {@code {distance, lateral offset, vertical offset, right x, right y, right z, up x,
   *     up y, up z}}
   */
  public static double[] fit(
      double ux, double uy, double uz, double[] points,
      double[] top, double tanX, double tanY,
      double side, double bottom, double wanted) {
    // Camera frame: look direction, horizontal right, and up.
    double fx = -ux;
    double fy = -uy;
    double fz = -uz;
    // Right is the forward vector turned in the horizontal plane, (-fz, 0, fx), then normalised;
    // when looking straight up or down it falls back to +X.
    double rx = -fz;
    double rz = fx;
    double rl = Math.sqrt(rx * rx + rz * rz);
    if (rl < 1e-6) {
      rx = 1;
      rz = 0;
    } else {
      rx /= rl;
      rz /= rl;
    }
    // Up is the cross product of right and forward with right's y at 0, so it is perpendicular to
    // both.
    double upX = -rz * fy;
    double upY = rz * fx - rx * fz;
    double upZ = rx * fy;

    int n = points.length / 3;
    double[] depth = new double[n];
    double[] xs = new double[n];
    double[] ys = new double[n];
    double near = 0;
    double minX = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    for (int i = 0; i < n; i++) {
      double px = points[3 * i];
      double py = points[3 * i + 1];
      double pz = points[3 * i + 2];
      // depth is measured along u, the direction the camera backs away in, so deeper points need a
      // larger distance; near stays 0.3 beyond the deepest point and never below 0.
      depth[i] = px * ux + py * uy + pz * uz;
      xs[i] = px * rx + pz * rz;
      ys[i] = px * upX + py * upY + pz * upZ;
      near = Math.max(near, depth[i] + 0.3);
      minX = Math.min(minX, xs[i]);
      maxX = Math.max(maxX, xs[i]);
      minY = Math.min(minY, ys[i]);
      maxY = Math.max(maxY, ys[i]);
    }
    // With no points the extents keep their sentinel values, so the method returns early with the
    // wanted distance and no offsets.
    if (n == 0) {
      return new double[] {wanted, 0, 0, rx, 0, rz, upX, upY, upZ};
    }
    // cx and cb are the tangent limits for the sides and the bottom; tanX 0.6 with side 0.8 allows
    // a lateral spread of 0.48 per unit of distance.
    double cx = tanX * side;
    double cb = tanY * bottom;

    // Distance needed to keep every point in frame for a lateral offset t.
    DoubleUnaryOperator dx = t -> {
      double d = 0;
      for (int i = 0; i < n; i++) {
        // A point at depth d with a lateral gap g from the offset needs a distance of d + g / cx
        // to stay inside the side margin.
        d = Math.max(d, depth[i] + Math.abs(xs[i] - t) / cx);
      }
      return d;
    };
    // Distance needed for a vertical offset s: points above are limited by their own top margin,
    // points below by the bottom margin.
    DoubleUnaryOperator dy = s -> {
      double d = 0;
      for (int i = 0; i < n; i++) {
        // top is floored at 0.05 so a zero margin never divides by zero.
        double above = (ys[i] - s) / (tanY * Math.max(0.05, top[i]));
        double below = (s - ys[i]) / cb;
        d = Math.max(d, depth[i] + Math.max(0, Math.max(above, below)));
      }
      return d;
    };

    // Each function is a maximum of convex terms, so it has a single minimum, which the ternary
    // search relies on; the search range spans the points' projected extent.
    double bestT = argMin(dx, minX, maxX);
    double bestS = argMin(dy, minY, maxY);
    // The distance is the largest of wanted, near and both minimal fits, so whichever axis needed
    // less distance gains slack.
    double distance = Math.max(
        Math.max(wanted, near), Math.max(dx.applyAsDouble(bestT), dy.applyAsDouble(bestS)));
    // Move each offset back toward zero as far as the chosen distance allows.
    return new double[] {distance, slide(dx, bestT, distance), slide(dy, bestS, distance),
        rx, 0, rz, upX, upY, upZ};
  }

  /** Ternary search for the minimum of {@code f} on {@code [lo, hi]}. */
  private static double argMin(DoubleUnaryOperator f, double lo, double hi) {
    // Each step keeps two thirds of the interval; the loop stops after 60 steps or once the
    // interval is under 1e-4.
    for (int i = 0; i < 60 && hi - lo > 1e-4; i++) {
      double a = lo + (hi - lo) / 3;
      double b = hi - (hi - lo) / 3;
      if (f.applyAsDouble(a) <= f.applyAsDouble(b)) hi = b;
      else lo = a;
    }
    return (lo + hi) / 2;
  }

  /** The offset closest to 0, between 0 and {@code best}, whose required distance stays within
   * {@code limit}. */
  private static double slide(DoubleUnaryOperator f, double best, double limit) {
    // The bisection takes offsets from 0 up to some point as not fitting and from there to best as
    // fitting; the 1e-6 tolerance lets best itself pass when it set the distance.
    if (f.applyAsDouble(0) <= limit + 1e-6) return 0;
    double lo = 0;
    double hi = best;
    for (int i = 0; i < 50; i++) {
      double mid = (lo + hi) / 2;
      if (f.applyAsDouble(mid) <= limit + 1e-6) hi = mid;
      else lo = mid;
    }
    return hi;
  }

}
