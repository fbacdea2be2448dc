/*
 * Hooks the head of broadcastSwitch on SwitchInstruction's companion and forwards the battle and
 * the incoming Pokemon to BattleCues.onSwitchBroadcast before the method's own body runs.
 */
package com.elvatra.immersivebattles.mixin;

import com.elvatra.immersivebattles.server.BattleCues;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.interpreter.instructions.SwitchInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reports the Pokemon being sent out whenever a switch is broadcast.  require 0 leaves this cue out rather than crashing if the target does not match.
 */
@Mixin(value = SwitchInstruction.Companion.class, remap = false)
public abstract class SwitchInstructionMixin {

    /**
     * actor and illusion are received but not forwarded; only newPokemon is reported, including
     * when an illusion is given.
     */
    @Inject(method = "broadcastSwitch", remap = false, require = 0, at = @At("HEAD"))
    private void immersiveBattles$sentOut(PokemonBattle battle, BattleActor actor, BattlePokemon newPokemon, BattlePokemon illusion, CallbackInfo ci) {
        BattleCues.onSwitchBroadcast(battle, newPokemon);
    }
}
