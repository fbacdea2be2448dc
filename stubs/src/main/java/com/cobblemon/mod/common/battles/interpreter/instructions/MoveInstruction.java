/* Stand-in for Cobblemon's MoveInstruction: announces the move and plays its animation timeline, whose future the instruction keeps. */
package com.cobblemon.mod.common.battles.interpreter.instructions;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.moves.animations.ActionEffectContext;
import com.cobblemon.mod.common.api.moves.animations.ActionEffectTimeline;
import com.cobblemon.mod.common.battles.dispatch.DispatchResult;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2561;

public class MoveInstruction implements InterpreterInstruction {
    private final BattleMessage message;
    private CompletableFuture<?> future = CompletableFuture.completedFuture(null);

    public MoveInstruction(BattleMessage message) { this.message = message; }

    public CompletableFuture<?> getFuture() { return future; }

    @Override
    public void invoke(PokemonBattle battle) {
        battle.dispatch(b -> {
            b.broadcastChatMessage(class_2561.method_43470(LineInstruction.name(message.argumentAt(0)) + " used " + message.argumentAt(1) + "!"));
            future = new ActionEffectTimeline().run(new ActionEffectContext());
            return DispatchResult.GO;
        });
    }
}
