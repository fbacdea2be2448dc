/*
 * Cancels the legacy log widget's render at its head whenever Director.get().hideLog() is true, so
 * none of its body runs for that frame.
 */
package com.elvatra.immersivebattles.mixin;

import com.elvatra.immersivebattles.client.Director;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Same log hiding for BattleExtras' older BattleLogWidget.  Bare string target + require 0 so it is a total no op without BattleExtras present.
 */
@Pseudo
@Mixin(targets = "name.modid.client.battlelog.BattleLogWidget", remap = false)
public abstract class BattleExtrasLegacyLogMixin {

    /**
     * This descriptor names the render taking a class_332, two ints and a float, while
     * BattleExtrasLogMixin targets a two-argument render, so each hook matches only its own
     * widget.
     */
    @Inject(method = "render(Lnet/minecraft/class_332;IIF)V", remap = false, require = 0, at = @At("HEAD"), cancellable = true)
    private static void immersiveBattles$hideWhileActing(CallbackInfo ci) {
        if (Director.get().hideLog()) {
            ci.cancel();
        }
    }
}
