/*
 * Each frame, after class_4184's update has placed the camera, Director.get().pose(tickDelta) is
 * asked for a pose. A non-null pose is written over the camera through the shadowed field and
 * methods, so the director has the last word on where the camera sits.
 */
package com.elvatra.immersivebattles.mixin;

import com.elvatra.immersivebattles.client.Director;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_243;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs after the camera has been updated for the frame and, when the director has a pose, replaces its rotation and position with it.  When the director is idle the camera is left untouched.
 */
@Mixin(class_4184.class)
public abstract class CameraMixin {

    @Shadow
    private boolean field_18719;

    @Shadow
    protected abstract void method_19325(float yaw, float pitch);

    @Shadow
    protected abstract void method_19322(class_243 pos);

    /**
     * Injecting at TAIL means update's own placement for focusedEntity has already finished. At
     * HEAD the pose written here would be overwritten by that placement.
     */
    @Inject(method = "update", at = @At("TAIL"))
    private void immersiveBattles$cinematic(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta, CallbackInfo ci) {
        Director.CameraPose pose = Director.get().pose(tickDelta);
        if (pose == null) {
            return;
        }

        // treat the camera as detached from the player while it sits at the director's pose
        this.field_18719 = true;
        // Rotation is set before position, with yaw and pitch passed through from the pose
        // unchanged.
        this.method_19325(pose.yaw(), pose.pitch());
        this.method_19322(pose.pos());
    }
}
