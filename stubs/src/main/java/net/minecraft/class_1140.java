/* Stand-in for Minecraft's SoundSystem (intermediary class_1140): moves its listener to the camera each frame. */
package net.minecraft;

public class class_1140 {
    private final class_4227 field_18946 = new class_4227();

    public void method_4840(class_4184 camera) {
        field_18946.method_55584(new class_9054(camera.method_19326(), camera.forward(), camera.up()));
    }

    public class_4227 listener() { return field_18946; }
}
