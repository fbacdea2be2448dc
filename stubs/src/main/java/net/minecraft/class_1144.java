/* Stand-in for Minecraft's SoundManager (intermediary class_1144): hands the camera to its sound system. */
package net.minecraft;

public class class_1144 {
    private final class_1140 system = new class_1140();

    public void method_4876(class_4184 camera) { system.method_4840(camera); }

    public class_1140 system() { return system; }
}
