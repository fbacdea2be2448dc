/* Stand-in for Minecraft's VertexConsumer (intermediary class_4588): nothing is drawn to it here. */
package net.minecraft;

public interface class_4588 {
}
