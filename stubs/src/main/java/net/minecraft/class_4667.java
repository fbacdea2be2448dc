/* Stand-in for Minecraft's GameOptionsScreen (intermediary class_4667): a screen whose body is a list of option rows filled by addOptions. */
package net.minecraft;

public abstract class class_4667 extends class_437 {
    protected final class_437 parent;
    protected final class_315 options;
    public class_353 field_51824;

    public class_4667(class_437 parent, class_315 options, class_2561 title) {
        super(title);
        this.parent = parent;
        this.options = options;
    }

    @Override
    protected void method_25426() {
        field_51824 = new class_353();
        method_60325();
    }

    protected abstract void method_60325();
}
