/* Stand-in for Minecraft's ClickableWidget (intermediary class_339): a widget that renders and takes mouse input. */
package net.minecraft;

public abstract class class_339 {
    protected final int width;
    protected final int height;
    private final class_2561 message;

    protected class_339(int width, int height, class_2561 message) {
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_48579(context, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /**
     * This always gives false, while Minecraft's widget handles a click inside its bounds and
     * returns true.
     */
    public boolean method_25402(double mouseX, double mouseY, int button) { return false; }

    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) { return false; }

    public class_2561 method_25369() { return message; }
}
