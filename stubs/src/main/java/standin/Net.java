/* Part of the stand-in host: the single-player connection between the integrated server and the local client. Whatever crosses it runs on the other side's next tick, in order. */
package standin;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_3222;

public final class Net {
    private static final Queue<Runnable> TO_CLIENT = new ArrayDeque<>();
    private static final Queue<Runnable> TO_SERVER = new ArrayDeque<>();
    private static class_3222 player;
    private static final List<class_1297> ENTITIES = new ArrayList<>();

    private Net() {}

    /** The server player whose client is this JVM's client, or null when not connected. */
    public static class_3222 serverPlayer() { return player; }

    public static boolean connected(class_3222 serverPlayer) { return serverPlayer != null && serverPlayer == player; }

    public static void connect(class_3222 serverPlayer) { player = serverPlayer; }

    public static void disconnect() {
        player = null;
        TO_CLIENT.clear();
        TO_SERVER.clear();
    }

    /** The server's entities; each one is also sent to the client's world. */
    public static List<class_1297> entities() { return ENTITIES; }

    public static void spawn(class_1297 entity) {
        ENTITIES.add(entity);
        toClient(() -> class_310.method_1551().field_1687.add(entity));
    }

    public static void despawn(class_1297 entity) {
        ENTITIES.remove(entity);
        toClient(() -> class_310.method_1551().field_1687.remove(entity));
    }

    public static void toClient(Runnable delivery) { TO_CLIENT.add(delivery); }

    public static void toServer(Runnable delivery) { TO_SERVER.add(delivery); }

    public static void deliverToClient() { drain(TO_CLIENT); }

    public static void deliverToServer() { drain(TO_SERVER); }

    private static void drain(Queue<Runnable> queue) {
        for (int n = queue.size(); n > 0; n--) queue.poll().run();
    }
}
