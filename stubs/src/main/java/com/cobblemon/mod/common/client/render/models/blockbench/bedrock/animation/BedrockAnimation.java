/* Stand-in for Cobblemon's BedrockAnimation: a named animation of a given length in seconds. */
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation;

public record BedrockAnimation(String name, double animationLength) {
    public String getName() { return name; }

    public double getAnimationLength() { return animationLength; }
}
