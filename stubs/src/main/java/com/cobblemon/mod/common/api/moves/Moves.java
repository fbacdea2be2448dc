/* Stand-in for Cobblemon's Moves registry: a handful of moves by their lowercase id. */
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.types.ElementalTypes;

import java.util.HashMap;
import java.util.Map;

public final class Moves {
    private static final Map<String, MoveTemplate> MOVES = new HashMap<>();

    static {
        // A fixed table replaces Cobblemon's moves loaded from data, so any id not listed gives
        // null from getByName.
        String[] table = {
            "tackle normal physical 40", "quickattack normal physical 40", "bodyslam normal physical 85",
            "hyperbeam normal special 150", "growl normal status 0", "tailwhip normal status 0",
            "thundershock electric special 40", "thunderbolt electric special 90", "thunderwave electric status 0",
            "ember fire special 40", "flamethrower fire special 90", "watergun water special 40", "surf water special 90",
            "vinewhip grass physical 45", "razorleaf grass physical 55", "psychic psychic special 90",
            "shadowball ghost special 80", "earthquake ground physical 100", "icebeam ice special 90",
            "bite dark physical 60", "dragonclaw dragon physical 80", "stealthrock rock status 0",
        };
        for (String row : table) {
            String[] p = row.split(" ");
            MOVES.put(p[0], new MoveTemplate(p[0], ElementalTypes.get(p[1]), new DamageCategory(p[2]), Double.parseDouble(p[3])));
        }
    }

    private Moves() {}

    public static MoveTemplate getByName(String name) { return MOVES.get(name); }
}
