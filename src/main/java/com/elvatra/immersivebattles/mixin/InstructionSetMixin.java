/*
 * Wraps each InterpreterInstruction.invoke call made inside InstructionSet.execute.
 * BattleCues.prepare runs first, then a CueContext frame holding the battle, the instruction and
 * true is pushed, then the real invoke runs, and finally the frame is popped. Any cue hook fired
 * during the invoke, such as those in PokemonBattleMixin, therefore runs while this frame is
 * pushed.
 */
package com.elvatra.immersivebattles.mixin;

import com.elvatra.immersivebattles.server.BattleCues;
import com.elvatra.immersivebattles.server.CueContext;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.dispatch.InstructionSet;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Every interpreter instruction the instruction set executes is invoked through here, so each one is prepared for cues and tracked as the current context while it runs.
 */
@Mixin(value = InstructionSet.class, remap = false)
public abstract class InstructionSetMixin {

    @WrapOperation(
            method = "execute",
            remap = false,
            at = @At(value = "INVOKE", remap = false, target = "Lcom/cobblemon/mod/common/battles/dispatch/InterpreterInstruction;invoke(Lcom/cobblemon/mod/common/api/battles/model/PokemonBattle;)V"))
    private void immersiveBattles$track(InterpreterInstruction instruction, PokemonBattle battle, Operation<Void> original) {
        // prepare is called before the push, so it runs before this instruction's frame exists.
        BattleCues.prepare(battle, instruction);

        // the instruction is the current context for as long as it is being invoked
        CueContext.push(battle, instruction, true);
        // The finally block pops even when invoke throws, so pushes and pops stay paired and a
        // failed instruction leaves no frame behind for later ones.
        try {
            original.call(instruction, battle);
        } finally {
            CueContext.pop();
        }
    }
}
