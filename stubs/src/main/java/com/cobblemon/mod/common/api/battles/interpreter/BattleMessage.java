/* Stand-in for Cobblemon's BattleMessage: one Showdown protocol line, split into its id, positional arguments and [name] value parts. */
package com.cobblemon.mod.common.api.battles.interpreter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BattleMessage {
    private final String id;
    private final List<String> arguments = new ArrayList<>();
    private final Map<String, String> optional = new HashMap<>();

    public BattleMessage(String rawMessage) {
        String[] parts = rawMessage.trim().split("\\|", -1);
        // The line starts with a pipe, so part 0 is empty and part 1 is the id.
        this.id = parts.length > 1 ? parts[1] : "";
        for (int i = 2; i < parts.length; i++) {
            String part = parts[i].trim();
            int close = part.indexOf(']');
            if (part.startsWith("[") && close > 0) optional.put(part.substring(1, close), part.substring(close + 1).trim());
            else arguments.add(parts[i]);
        }
    }

    public String getId() { return id; }

    public String argumentAt(int index) { return index < arguments.size() ? arguments.get(index) : null; }

    public String optionalArgument(String name) { return optional.get(name); }
}
