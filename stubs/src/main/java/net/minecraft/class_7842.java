/* Stand-in for Minecraft's TextWidget (intermediary class_7842): one line of text as a widget. */
package net.minecraft;

public class class_7842 extends class_339 {
    private final class_327 textRenderer;

    public class_7842(int width, int height, class_2561 message, class_327 textRenderer) {
        super(width, height, message);
        this.textRenderer = textRenderer;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_51430(textRenderer, new class_5481(method_25369().getString()), 0, 0, 0xFFFFFFFF, true);
    }
}
