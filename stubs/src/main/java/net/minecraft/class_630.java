/* Stand-in for Minecraft's ModelPart (intermediary class_630): cuboids and named children, placed by a pivot and rotation. */
package net.minecraft;

import java.util.List;
import java.util.Map;

import org.joml.Quaternionf;

public final class class_630 {
    public boolean field_3665 = true;
    public boolean field_38456;
    public float pivotX, pivotY, pivotZ, pitch, yaw, roll;
    private final List<class_628> field_3663;
    private final Map<String, class_630> field_3661;

    public class_630(List<class_628> cuboids, Map<String, class_630> children) {
        this.field_3663 = cuboids;
        this.field_3661 = children;
    }

    /**
     * Unlike Minecraft's ModelPart, which also scales the matrix by the part's x, y and z scale
     * when any differs from 1, this stub only translates and rotates.
     */
    public void method_22703(class_4587 matrices) {
        matrices.method_22904(pivotX / 16f, pivotY / 16f, pivotZ / 16f);
        if (pitch != 0 || yaw != 0 || roll != 0) matrices.method_22907(new Quaternionf().rotationZYX(roll, yaw, pitch));
    }

    /** One box, in model units (1/16 block). */
    public static final class class_628 {
        public final float field_3645, field_3644, field_3643, field_3648, field_3647, field_3646;

        public class_628(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            field_3645 = minX;
            field_3644 = minY;
            field_3643 = minZ;
            field_3648 = maxX;
            field_3647 = maxY;
            field_3646 = maxZ;
        }
    }
}
