/* Stand-in for Cobblemon's PosableState: the animation state of a posable model, including the quirks (idle animations) playing now. */
package com.cobblemon.mod.common.client.render.models.blockbench;

import com.cobblemon.mod.common.client.render.models.blockbench.quirk.QuirkData;

import java.util.HashMap;
import java.util.Map;

public abstract class PosableState {
    private final Map<String, QuirkData> quirks = new HashMap<>();

    public Map<String, QuirkData> getQuirks() { return quirks; }

    /** Advances the quirks by a tick; a quirk whose animations all ended stops. */
    public void tick() {
        quirks.values().removeIf(QuirkData::tick);
    }
}
