/* Stand-in for Minecraft's LivingEntity (intermediary class_1309): adds the body yaw. */
package net.minecraft;

import java.util.UUID;

public class class_1309 extends class_1297 {
    public float field_6220;
    public float field_6283;

    public class_1309(UUID uuid, String name, float width, float height) {
        super(uuid, name, width, height);
    }

    protected class_1309(int id, UUID uuid, String name, float width, float height) {
        super(id, uuid, name, width, height);
    }

    @Override
    public void place(class_243 pos, float yaw) {
        super.place(pos, yaw);
        field_6220 = field_6283 = yaw;
    }

    @Override
    public void tick() {
        super.tick();
        // Body yaw never turns by itself here, unlike Minecraft's living-entity tick.
        field_6220 = field_6283;
    }
}
