/* Stand-in for Minecraft's KeyBinding (intermediary class_304): counts presses and tracks whether it is held. */
package net.minecraft;

public class class_304 {
    private final String translationKey;
    private int timesPressed;
    private boolean pressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        // Ignores type, code and category; Minecraft also registers each binding under its key.
        this.translationKey = translationKey;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public boolean method_1434() { return pressed; }

    public void press() { timesPressed++; }

    public void setPressed(boolean pressed) { this.pressed = pressed; }

    public String getTranslationKey() { return translationKey; }
}
