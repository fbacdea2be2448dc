/* Stand-in for Minecraft's VertexConsumerProvider (intermediary class_4597): nothing is drawn to it here. */
package net.minecraft;

public interface class_4597 {
}
