/* Stand-in for Minecraft's MathHelper (intermediary class_3532): the angle interpolation the mod uses. */
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    /** lerpAngleDegrees(delta, start, end): start plus delta times the shortest turn to end. */
    public static float method_17821(float delta, float start, float end) {
        float diff = (end - start) % 360.0f;
        if (diff >= 180.0f) diff -= 360.0f;
        if (diff < -180.0f) diff += 360.0f;
        return start + delta * diff;
    }
}
