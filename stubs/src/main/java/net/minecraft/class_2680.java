/* Stand-in for Minecraft's BlockState (intermediary class_2680): air or a solid full block. */
package net.minecraft;

public final class class_2680 {
    public static final class_2680 AIR = new class_2680(class_265.EMPTY);
    public static final class_2680 SOLID = new class_2680(class_265.FULL_CUBE);

    private final class_265 shape;

    private class_2680(class_265 shape) { this.shape = shape; }

    public class_265 method_26218(class_1922 world, class_2338 pos) { return shape; }
}
