/* Stand-in for Cobblemon's ActiveAnimation: an animation being played on a model. */
package com.cobblemon.mod.common.client.render.models.blockbench.animation;

public interface ActiveAnimation {
    /** Advances a tick; true once the animation has ended. */
    boolean tick();
}
