/* Part of the stand-in host: tasks that run on a later server tick, as Cobblemon schedules send-outs and animations. */
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Scheduler {
    private record Task(long dueTick, Runnable action) {}

    private static final List<Task> TASKS = new ArrayList<>();
    private static long tick;

    private Scheduler() {}

    public static void after(int ticks, Runnable action) { TASKS.add(new Task(tick + ticks, action)); }

    /** Runs on each server tick. */
    public static void tick() {
        tick++;
        List<Task> due = new ArrayList<>();
        TASKS.removeIf(task -> task.dueTick() <= tick && due.add(task));
        due.forEach(task -> task.action().run());
    }
}
