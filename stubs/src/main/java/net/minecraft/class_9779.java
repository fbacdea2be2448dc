/* Stand-in for Minecraft's RenderTickCounter (intermediary class_9779): how far into the tick this frame is. */
package net.minecraft;

public interface class_9779 {
    float method_60637(boolean ignoreFreeze);
}
