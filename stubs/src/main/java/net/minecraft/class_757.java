/* Stand-in for Minecraft's GameRenderer (intermediary class_757): the field of view a frame renders with. */
package net.minecraft;

public class class_757 {
    public double method_3196(class_4184 camera, float tickDelta, boolean changingFov) {
        return class_310.method_1551().field_1690.method_41808().method_41753();
    }
}
