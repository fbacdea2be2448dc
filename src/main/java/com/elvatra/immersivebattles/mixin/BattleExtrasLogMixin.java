/*
 * Cancels the enhanced log widget's render at its head while Director.get().hideLog() is true. The
 * flag is read on every call, so the log draws again as soon as the director stops hiding it.
 */
package com.elvatra.immersivebattles.mixin;

import com.elvatra.immersivebattles.client.Director;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips BattleExtras' EnhancedBattleLogWidget render while the director hides the log.  Pseudo plus require 0 so this is a total no op when BattleExtras is not installed.
 */
@Pseudo
@Mixin(targets = "name.modid.client.battlelog.EnhancedBattleLogWidget", remap = false)
public abstract class BattleExtrasLogMixin {

    /**
     * Only the render taking a class_332 and a float is matched; if that signature changes,
     * require 0 leaves the widget drawing normally instead of failing at load.
     */
    @Inject(method = "render(Lnet/minecraft/class_332;F)V", remap = false, require = 0, at = @At("HEAD"), cancellable = true)
    private static void immersiveBattles$hideWhileActing(CallbackInfo ci) {
        if (Director.get().hideLog()) {
            ci.cancel();
        }
    }
}
