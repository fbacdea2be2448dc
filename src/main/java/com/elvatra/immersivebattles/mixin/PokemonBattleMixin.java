/*
 * Hooks PokemonBattle at two levels. Every argument passed to ConcurrentLinkedDeque.add or
 * addFirst in any of its methods is replaced by the result of CueDispatch.wrap before it is
 * inserted, and require 1 makes loading fail if no such call is found. Separately,
 * broadcastChatMessage and the four send methods report to BattleCues.onVisible at their head:
 * true for chat, false for packets.
 */
package com.elvatra.immersivebattles.mixin;

import com.elvatra.immersivebattles.server.BattleCues;
import com.elvatra.immersivebattles.server.CueDispatch;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Two jobs.  First, wrap every dispatch the battle queues so it can be tagged for cues.  Second, report visible battle output (chat messages and packets) to BattleCues.
 */
@Mixin(value = PokemonBattle.class, remap = false)
public abstract class PokemonBattleMixin {

    /** Wraps anything the battle adds to a ConcurrentLinkedDeque with add. */
    @ModifyArg(
            method = "*",
            remap = false,
            require = 1,
            at = @At(value = "INVOKE", remap = false, target = "Ljava/util/concurrent/ConcurrentLinkedDeque;add(Ljava/lang/Object;)Z"))
    private Object immersiveBattles$tagAdd(Object dispatch) {
        // method = "*" applies this to every add call in every PokemonBattle method, so any deque
        // filled through add receives wrapped objects, not just one queue.
        return CueDispatch.wrap(dispatch);
    }

    /** Same for anything added with addFirst. */
    @ModifyArg(
            method = "*",
            remap = false,
            require = 1,
            at = @At(value = "INVOKE", remap = false, target = "Ljava/util/concurrent/ConcurrentLinkedDeque;addFirst(Ljava/lang/Object;)V"))
    private Object immersiveBattles$tagAddFirst(Object dispatch) {
        // Work pushed to the front of a deque goes through the same wrap, so it is tagged the same
        // way as work that is appended.
        return CueDispatch.wrap(dispatch);
    }

    /** A chat message broadcast to the battle counts as a visible message. */
    @Inject(method = "broadcastChatMessage", remap = false, at = @At("HEAD"))
    private void immersiveBattles$message(CallbackInfo ci) {
        // The double cast is how the hook reaches the battle instance it is running in; true marks
        // the output as a chat message.
        BattleCues.onVisible((PokemonBattle) (Object) this, true);
    }

    /** Any update sent to the battle's clients counts as visible output. */
    @Inject(method = { "sendUpdate", "sendSidedUpdate", "sendSplitUpdate", "sendToActors" }, remap = false, at = @At("HEAD"))
    private void immersiveBattles$packet(CallbackInfo ci) {
        // One injector covers all four methods, and each reports with false at its head, before
        // the update itself is sent.
        BattleCues.onVisible((PokemonBattle) (Object) this, false);
    }
}
