/* Stand-in for Minecraft's SoundListenerTransform (intermediary class_9054): the listener's position and orientation. */
package net.minecraft;

public record class_9054(class_243 position, class_243 forward, class_243 up) {
}
