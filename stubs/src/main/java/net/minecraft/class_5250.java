/* Stand-in for Minecraft's MutableText (intermediary class_5250): resolves translation keys against every mod's assets/<id>/lang/en_us.json. */
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class class_5250 implements class_2561 {
    private static final Map<String, String> LANG = load();

    private final String key;
    private final String literal;
    private final Object[] args;

    class_5250(String key, String literal, Object[] args) {
        this.key = key;
        this.literal = literal;
        this.args = args;
    }

    /** Formatting changes nothing in the stand-in's plain text. */
    public class_5250 method_27695(class_124... formats) {
        return this;
    }

    @Override
    public String getString() {
        if (literal != null) return literal;
        String pattern = LANG.getOrDefault(key, key);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof class_2561 text ? text.getString() : args[i];
        // Patterns go through String.format here, while Minecraft fills only %s and %n$s
        // placeholders.
        return String.format(pattern, shown);
    }

    @Override
    public class_5250 method_27661() {
        return new class_5250(key, literal, args.clone());
    }

    @Override
    public String toString() { return getString(); }

    private static Map<String, String> load() {
        Map<String, String> lang = new HashMap<>();
        try {
            // Only mods with a fabric.mod.json on the system class path add keys here, while
            // Minecraft reads every namespace's lang files from its resource packs.
            for (URL mod : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
                String id;
                try (InputStream in = mod.openStream()) {
                    id = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().get("id").getAsString();
                }
                InputStream file = ClassLoader.getSystemResourceAsStream("assets/" + id + "/lang/en_us.json");
                if (file == null) continue;
                try (file) {
                    JsonObject entries = JsonParser.parseReader(new InputStreamReader(file, StandardCharsets.UTF_8)).getAsJsonObject();
                    entries.entrySet().forEach(e -> lang.put(e.getKey(), e.getValue().getAsString()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the lang files", e);
        }
        lang.put("options.on", "ON");
        lang.put("options.off", "OFF");
        return lang;
    }
}
