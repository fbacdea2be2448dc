/* Stand-in for Minecraft's FluidState (intermediary class_3610): the stand-in world holds no fluid, so it is always empty. */
package net.minecraft;

public final class class_3610 {
    public static final class_3610 EMPTY = new class_3610();

    private class_3610() {}

    public boolean method_15769() { return true; }

    public float method_15763(class_1922 world, class_2338 pos) { return 0f; }
}
