/* Stand-in for Minecraft's RaycastContext (intermediary class_3959): a segment and which shapes it tests. */
package net.minecraft;

public class class_3959 {
    public enum class_3960 { field_17558, field_17559 }

    public enum class_242 { field_1348 }

    final class_243 from;
    final class_243 to;

    public class_3959(class_243 from, class_243 to, class_3960 shapes, class_242 fluids, class_1297 entity) {
        this.from = from;
        this.to = to;
    }
}
