/* Stand-in for Fabric API's WorldRenderContext: the frame's matrices and camera. */
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;

import org.joml.Matrix4f;

public interface WorldRenderContext {
    Matrix4f positionMatrix();

    Matrix4f projectionMatrix();

    class_4184 camera();
}
