package com.elvatra.immersivebattles.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

import standin.Play;

/** The rig keeps the eye out of blocks the client world holds, and its line of sight clear. */
class CameraRigTest {
    static final Set<class_2338> placed = new HashSet<>();
    static final List<class_243[]> results = new ArrayList<>();
    static boolean armed;

    static void fill(int x0, int y0, int z0, int x1, int y1, int z1) {
        for (class_2338 pos : class_2338.method_10097(new class_2338(x0, y0, z0), new class_2338(x1, y1, z1))) {
            placed.add(pos);
            class_310.method_1551().field_1687.placeBlock(pos);
        }
    }

    /** Runs once, on the first client tick of a battle, in the world the host set up (away from the arena). */
    static void probe(class_310 client) {
        if (!armed || client.field_1687 == null) return;
        armed = false;
        // An eye buried in a 3x3x3 lump, six blocks from its look point.
        class_243 look = new class_243(40.5, 70.5, 40.5), eye = new class_243(40.5, 70.5, 46.5);
        fill(39, 69, 45, 41, 71, 47);
        results.add(new class_243[] {look, CameraRig.settle(look, eye, 0.6)});
        // An eye grazing a wall beside a clear line of sight.
        class_243 look4 = new class_243(100.9, 70.5, 40.5), eye4 = new class_243(100.9, 70.5, 46.5);
        fill(101, 69, 44, 101, 71, 48);
        results.add(new class_243[] {look4, CameraRig.settle(look4, eye4, 0.6)});
        // A wall between the look point and the eye of a planned framing.
        class_243 look2 = new class_243(60.5, 70.5, 40.5), eye2 = new class_243(60.5, 71.5, 33.5);
        fill(57, 67, 37, 63, 73, 37);
        CameraRig.Resolved walled = CameraRig.resolve(new CameraRig.Framing(eye2, look2, 50, 1, List.of(), false, List.of(), 0));
        results.add(new class_243[] {walled.look(), walled.eye()});
        // A look point inside a block.
        class_243 look3 = new class_243(80.5, 70.5, 40.5), eye3 = new class_243(80.5, 72.5, 46.5);
        fill(80, 70, 40, 80, 70, 40);
        CameraRig.Resolved buried = CameraRig.resolve(new CameraRig.Framing(eye3, look3, 50, 1, List.of(), false, List.of(), 0));
        results.add(new class_243[] {buried.look(), buried.eye()});
    }

    static boolean inBlock(class_243 p, double margin) {
        class_238 lens = new class_238(p.field_1352 - margin, p.field_1351 - margin, p.field_1350 - margin,
                p.field_1352 + margin, p.field_1351 + margin, p.field_1350 + margin);
        return placed.stream().anyMatch(b -> new class_238(b.method_10263(), b.method_10264(), b.method_10260(),
                b.method_10263() + 1, b.method_10264() + 1, b.method_10260() + 1).method_994(lens));
    }

    @Test
    void eyeStaysOutOfBlocksWithAClearView() {
        armed = true;
        ClientTickEvents.END_CLIENT_TICK.register(CameraRigTest::probe);
        Play.play("""
                actor p1 player Ash Pikachu
                actor p2 wild Rattata Rattata
                |start
                """);
        assertEquals(4, results.size());
        for (class_243[] r : results) {
            class_243 look = r[0], eye = r[1];
            assertFalse(inBlock(eye, 0.2), "eye " + eye);
            assertTrue(eye.method_1022(look) >= 0.5, "eye " + eye + " kept back from " + look);
            for (double t = 0; t <= 1; t += 0.01) {
                assertFalse(inBlock(look.method_35590(eye, t), 0), "sight from " + look + " to " + eye + " at " + t);
            }
        }
    }
}
