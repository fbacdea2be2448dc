/* Stand-in for Minecraft's Camera (intermediary class_4184): placed each frame at the focused entity's eyes, with its rotation. */
package net.minecraft;

public class class_4184 {
    private boolean field_18719;
    private class_243 pos = class_243.field_1353;
    private float yaw;
    private float pitch;

    public void method_19321(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
        this.field_18719 = thirdPerson;
        method_19325(focusedEntity.method_36454(), focusedEntity.method_36455());
        method_19322(focusedEntity.method_30950(tickDelta).method_1031(0, focusedEntity.method_17682() * 0.9, 0));
    }

    protected void method_19325(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    protected void method_19322(class_243 pos) { this.pos = pos; }

    public class_243 method_19326() { return pos; }

    public float getYaw() { return yaw; }

    public float getPitch() { return pitch; }

    /** The unit vector the camera looks along (yaw 0 faces +Z, positive pitch looks down). */
    public class_243 forward() {
        double y = Math.toRadians(yaw), p = Math.toRadians(pitch);
        return new class_243(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    public class_243 up() {
        double y = Math.toRadians(yaw), p = Math.toRadians(pitch);
        return new class_243(-Math.sin(y) * Math.sin(p), Math.cos(p), Math.cos(y) * Math.sin(p));
    }
}
