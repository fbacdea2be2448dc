/*
 * Reports a move's effect timeline starting as visible battle output, but only when a CueContext
 * frame is current and that frame's invoking() is false. It passes false as the second argument to
 * BattleCues.onVisible, the same value PokemonBattleMixin uses for packets rather than the true it
 * uses for chat.
 */
package com.elvatra.immersivebattles.mixin;

import com.elvatra.immersivebattles.server.BattleCues;
import com.elvatra.immersivebattles.server.CueContext;
import com.cobblemon.mod.common.api.moves.animations.ActionEffectTimeline;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ActionEffectTimeline.class, remap = false)
public abstract class ActionEffectTimelineMixin {

    // Fires when a move's animation/effect timeline starts running.
    @Inject(method = "run", remap = false, at = @At("HEAD"))
    private void immersiveBattles$animation(CallbackInfoReturnable<?> cir) {
        CueContext.Frame frame = CueContext.current();
        // A null frame means no context is current, so the timeline starts without reporting
        // anything; the hook only observes and never cancels run.
        if (frame != null && !frame.invoking()) {
            BattleCues.onVisible(frame.battle(), false);
        }
    }
}
