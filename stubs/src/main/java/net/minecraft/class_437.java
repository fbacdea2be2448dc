/* Stand-in for Minecraft's Screen (intermediary class_437): a titled screen that is initialised when opened and told when it is removed. */
package net.minecraft;

public abstract class class_437 {
    protected final class_2561 title;
    protected class_327 field_22793;

    protected class_437(class_2561 title) { this.title = title; }

    /** Opened on the client: takes its text renderer and builds its widgets. */
    public void init(class_310 client) {
        field_22793 = client.field_1772;
        method_25426();
    }

    protected void method_25426() {}

    public void method_25432() {}

    public class_2561 getTitle() { return title; }
}
