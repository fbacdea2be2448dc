/* Stand-in for Minecraft's MinecraftClient (intermediary class_310): the one client, with its player, world, options, window, camera and renderers. */
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public class_746 field_1724;
    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_4184 gameCamera = new class_4184();
    public final class_757 gameRenderer = new class_757();
    public final class_1144 soundManager = new class_1144();
    private final class_1041 window = new class_1041(1920, 1080, 3);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    /** The entity the camera follows; the player unless something else took it. */
    public class_1297 cameraEntity;
    public float tickDelta;
    private final class_9779 counter = exact -> tickDelta;

    public static class_310 method_1551() { return INSTANCE; }

    public class_1297 method_1560() { return cameraEntity; }

    public class_1041 method_22683() { return window; }

    public class_9779 method_60646() { return counter; }

    /** Queued for the client thread; runs at the start of the next client tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
