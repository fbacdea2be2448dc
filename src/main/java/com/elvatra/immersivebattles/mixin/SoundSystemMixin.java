/*
 * Moves the sound listener to the director's virtual ear: the position handed to the listener
 * transform built from the camera is Director.get().ear() whenever that is not null.
 */
package com.elvatra.immersivebattles.mixin;

import com.elvatra.immersivebattles.client.Director;

import net.minecraft.class_1140;
import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/** Sounds are heard from the virtual ear while the camera is active. */
@Mixin(value = class_1140.class, remap = false)
public abstract class SoundSystemMixin {

    @ModifyArg(
            method = "method_4840",
            remap = false,
            at = @At(value = "INVOKE", remap = false, target = "Lnet/minecraft/class_9054;<init>(Lnet/minecraft/class_243;Lnet/minecraft/class_243;Lnet/minecraft/class_243;)V"),
            index = 0)
    private class_243 immersiveBattles$ear(class_243 position) {
        class_243 ear = Director.get().ear();
        return ear != null ? ear : position;
    }
}
