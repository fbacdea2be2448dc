/*
 * Hands the director's zoom to the game renderer: while Director.get().fovOverride() is not
 * negative, getFov returns it, so the shot's FOV is the one the frame renders with.
 */
package com.elvatra.immersivebattles.mixin;

import com.elvatra.immersivebattles.client.Director;

import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The cinematic FOV of the current shot, in place of the player's. */
@Mixin(value = class_757.class, remap = false)
public abstract class GameRendererMixin {

    @Inject(method = "method_3196", remap = false, at = @At("HEAD"), cancellable = true)
    private void immersiveBattles$fov(class_4184 camera, float tickDelta, boolean changingFov, CallbackInfoReturnable<Double> cir) {
        double fov = Director.get().fovOverride();
        if (fov >= 0) {
            cir.setReturnValue(fov);
        }
    }
}
