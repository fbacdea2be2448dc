/* Stand-in for Cobblemon's ElementalTypes registry: the eighteen types by lowercase name. */
package com.cobblemon.mod.common.api.types;

import java.util.HashMap;
import java.util.Map;

public final class ElementalTypes {
    private static final Map<String, ElementalType> TYPES = new HashMap<>();

    static {
        String[] table = {
            "normal DDCCAA", "fire F08030", "water 6890F0", "grass 78C850", "electric F8D030", "ice 98D8D8",
            "fighting C03028", "poison A040A0", "ground E0C068", "flying A890F0", "psychic F85888", "bug A8B820",
            "rock B8A038", "ghost 705898", "dragon 7038F8", "dark 705848", "steel B8B8D0", "fairy EE99AC",
        };
        for (String row : table) {
            String[] parts = row.split(" ");
            TYPES.put(parts[0], new ElementalType(parts[0], Integer.parseInt(parts[1], 16)));
        }
    }

    private ElementalTypes() {}

    public static ElementalType get(String name) { return TYPES.get(name); }
}
