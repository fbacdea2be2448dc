/* Stand-in for Minecraft's Entity (intermediary class_1297): id, UUID, position, size, rotation and a name. */
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id;
    private final UUID uuid;
    private final class_2561 name;
    private final float width;
    private final float height;
    private class_243 pos = class_243.field_1353;
    private class_243 prevPos = class_243.field_1353;
    private float yaw;
    private float pitch;
    public float field_5982;
    private boolean alive = true;

    public class_1297(UUID uuid, String name, float width, float height) {
        this(NEXT_ID.getAndIncrement(), uuid, name, width, height);
    }

    /** A second object for the same entity on the other side of the connection. */
    protected class_1297(int id, UUID uuid, String name, float width, float height) {
        this.id = id;
        this.uuid = uuid;
        this.name = class_2561.method_43470(name);
        this.width = width;
        this.height = height;
    }

    public UUID method_5667() { return uuid; }

    public int method_5628() { return id; }

    public class_238 method_5829() {
        return new class_238(pos.field_1352 - width / 2, pos.field_1351, pos.field_1350 - width / 2,
                pos.field_1352 + width / 2, pos.field_1351 + height, pos.field_1350 + width / 2);
    }

    public class_2561 method_5476() { return name; }

    public boolean method_5805() { return alive; }

    public class_243 method_19538() { return pos; }

    public class_243 method_30950(float tickDelta) { return prevPos.method_35590(pos, tickDelta); }

    public double method_5707(class_243 other) { return pos.method_1025(other); }

    public float method_17682() { return height; }

    public float method_17681() { return width; }

    public float method_36454() { return yaw; }

    public float method_36455() { return pitch; }

    /** Ticks the entity: the previous position and yaw become the current ones. */
    public void tick() {
        prevPos = pos;
        field_5982 = yaw;
    }

    public void setPos(class_243 pos) { this.pos = pos; }

    /** Places the entity without interpolation from where it was. */
    public void place(class_243 pos, float yaw) {
        this.pos = pos;
        this.prevPos = pos;
        this.yaw = yaw;
        this.field_5982 = yaw;
    }

    public void kill() { alive = false; }
}
