package com.elvatra.immersivebattles.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** CamMath.fit places the camera so every point it is given lands inside the usable frame. */
class CamMathTest {

    static void assertFits(double[] u, double[] points, double[] top, double wanted) {
        double tanY = Math.tan(Math.toRadians(25)), tanX = tanY * 16 / 9, side = 0.88, bottom = 0.86;
        double[] r = CamMath.fit(u[0], u[1], u[2], points, top, tanX, tanY, side, bottom, wanted);
        assertTrue(r[0] >= wanted - 1e-9);
        double[] eye = new double[3];
        for (int k = 0; k < 3; k++) eye[k] = r[3 + k] * r[1] + r[6 + k] * r[2] + u[k] * r[0];
        for (int i = 0; i < points.length / 3; i++) {
            double[] rel = {points[3 * i] - eye[0], points[3 * i + 1] - eye[1], points[3 * i + 2] - eye[2]};
            double z = -(rel[0] * u[0] + rel[1] * u[1] + rel[2] * u[2]);
            double x = rel[0] * r[3] + rel[1] * r[4] + rel[2] * r[5];
            double y = rel[0] * r[6] + rel[1] * r[7] + rel[2] * r[8];
            String at = "point " + i + " depth " + z + " x " + x + " y " + y;
            assertTrue(z > 0.29, at);
            assertTrue(Math.abs(x) <= z * tanX * side + 1e-3, at);
            assertTrue(y <= z * tanY * Math.max(0.05, top[i]) + 1e-3, at);
            assertTrue(-y <= z * tanY * bottom + 1e-3, at);
        }
    }

    static double[] unit(double x, double y, double z) {
        double l = Math.sqrt(x * x + y * y + z * z);
        return new double[] {x / l, y / l, z / l};
    }

    @Test
    void everyPointEndsInsideTheFrame() {
        // Two bodies far apart sideways, seen from the side and above.
        double[] wide = {-4, 0, 0, -3, 2, 0, 5, 0, 1, 6, 1.5, 1, 0.5, 0, -2};
        assertFits(unit(0, 0.3, 1), wide, new double[] {0.86, 0.86, 0.86, 0.86, 0.86}, 2);
        // A tall subject whose head must stay under a banner, off to one side.
        double[] tall = {2, 0, 0, 2, 6, 0, 3, 0, 1, 2.5, 6.5, 0.5};
        assertFits(unit(1, 0.2, -1), tall, new double[] {0.86, 0.86, 0.86, 0.4}, 1);
        // Points behind the look point, toward the camera, need distance to stay in front of the lens.
        double[] deep = {0, 0, 4, 0.5, 0.3, 1, -0.5, -0.3, 1};
        assertFits(unit(0, 0, 1), deep, new double[] {0.86, 0.86, 0.86}, 0.5);
        // Straight down: the right axis falls back to +X.
        assertFits(new double[] {0, 1, 0}, wide, new double[] {0.86, 0.86, 0.86, 0.86, 0.86}, 3);
        // A wanted distance larger than needed is kept.
        assertFits(unit(1, 0.5, 0), new double[] {0.2, 0, 0, -0.2, 0.4, 0.1}, new double[] {0.86, 0.86}, 20);
    }
}
