/*
 * Uses one flag, Director.get().hideLog(), for two effects on Cobblemon's battle message pane. Its
 * drawing method is cancelled at the head, and its two mouse handlers are made to return false, so
 * a hidden pane neither draws nor takes input.
 */
package com.elvatra.immersivebattles.mixin;

import com.elvatra.immersivebattles.client.Director;
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleMessagePane;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Skips drawing Cobblemon's battle message pane while the director hides the log.
 */
@Mixin(value = BattleMessagePane.class, remap = false)
public abstract class BattleMessagePaneMixin {

    /**
     * Cancelling at HEAD means none of method_48579's body runs for that frame.
     */
    @Inject(method = "method_48579", remap = false, at = @At("HEAD"), cancellable = true)
    private void immersiveBattles$hideWhileActing(CallbackInfo ci) {
        if (Director.get().hideLog()) {
            ci.cancel();
        }
    }

    /**
     * While the pane is hidden its mouse handlers report the input as unhandled, so nothing can be clicked from behind the shot.
     */
    @Inject(method = { "method_25402", "method_25403" }, remap = false, at = @At("HEAD"), cancellable = true)
    private void immersiveBattles$noClicksWhileHidden(CallbackInfoReturnable<Boolean> cir) {
        // setReturnValue also cancels the call, so neither method_25402 nor method_25403 runs its
        // own body while the flag is set.
        if (Director.get().hideLog()) {
            cir.setReturnValue(false);
        }
    }
}
