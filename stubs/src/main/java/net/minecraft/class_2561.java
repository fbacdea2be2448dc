/* Stand-in for Minecraft's Text (intermediary class_2561): literal or translatable text, resolved through the mods' English lang files. */
package net.minecraft;

public interface class_2561 {
    String getString();

    class_5250 method_27661();

    static class_5250 method_43471(String key) { return new class_5250(key, null, new Object[0]); }

    static class_5250 method_43469(String key, Object... args) { return new class_5250(key, null, args); }

    static class_5250 method_43470(String literal) { return new class_5250(null, literal, new Object[0]); }
}
