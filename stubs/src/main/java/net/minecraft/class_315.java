/* Stand-in for Minecraft's GameOptions (intermediary class_315): the FOV option and the movement keys. */
package net.minecraft;

public class class_315 {
    /**
     * Here the text is always the bare number, unlike Minecraft, which shows words instead at 70
     * and 110.
     */
    private final class_7172<Integer> fov = new class_7172<>("options.fov", null,
            (label, value) -> method_41783(label, class_2561.method_43470(String.valueOf(value))),
            new class_7172.class_7174(30, 110), 70, value -> {});
    public final class_304 field_1894 = new class_304("key.forward", class_3675.class_307.field_1668, 87, "key.categories.movement");
    public final class_304 field_1881 = new class_304("key.back", class_3675.class_307.field_1668, 83, "key.categories.movement");
    public final class_304 field_1913 = new class_304("key.left", class_3675.class_307.field_1668, 65, "key.categories.movement");
    public final class_304 field_1849 = new class_304("key.right", class_3675.class_307.field_1668, 68, "key.categories.movement");
    public final class_304 field_1903 = new class_304("key.jump", class_3675.class_307.field_1668, 32, "key.categories.movement");

    public class_7172<Integer> method_41808() { return fov; }

    public static class_2561 method_41783(class_2561 label, class_2561 value) {
        return class_2561.method_43470(label.getString() + ": " + value.getString());
    }
}
