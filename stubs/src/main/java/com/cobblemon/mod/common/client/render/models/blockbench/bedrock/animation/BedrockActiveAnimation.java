/* Stand-in for Cobblemon's BedrockActiveAnimation: a Bedrock animation playing out over its length. */
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation;

import com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation;

public class BedrockActiveAnimation implements ActiveAnimation {
    private final BedrockAnimation animation;
    private int ticks;

    public BedrockActiveAnimation(BedrockAnimation animation) { this.animation = animation; }

    public BedrockAnimation getAnimation() { return animation; }

    @Override
    public boolean tick() { return ++ticks >= animation.getAnimationLength() * 20; }
}
