/* Stand-in for Cobblemon's QuirkData: the animations one quirk is playing. */
package com.cobblemon.mod.common.client.render.models.blockbench.quirk;

import com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation;

import java.util.ArrayList;
import java.util.List;

public class QuirkData {
    private final List<ActiveAnimation> animations = new ArrayList<>();

    public Object getPrimaryAnimation() { return null; }

    public List<ActiveAnimation> getAnimations() { return animations; }

    /** Advances each animation a tick; true once none is left playing. */
    public boolean tick() {
        animations.removeIf(ActiveAnimation::tick);
        return animations.isEmpty();
    }
}
