/*
 * Intercepts the Function4 call inside ShowdownInterpreter.interpret that turns a line into an
 * instruction. The parser runs exactly once with its four arguments. Its result is passed to
 * CueContext.recordParsed along with a BattleMessage taken from those arguments, then returned
 * unchanged, so interpreting behaves as it did before.
 */
package com.elvatra.immersivebattles.mixin;

import com.elvatra.immersivebattles.server.CueContext;
import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.battles.ShowdownInterpreter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import kotlin.jvm.functions.Function4;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The place a raw showdown line becomes an instruction, so each parsed instruction can be associated with the message it came from.
 */
@Mixin(value = ShowdownInterpreter.class, remap = false)
public abstract class ShowdownInterpreterMixin {

    /**
     * Runs the parser once as normal and records the instruction it returned together with its source message.
     */
    @WrapOperation(
            method = "interpret",
            remap = false,
            require = 0,
            at = @At(value = "INVOKE", remap = false, target = "Lkotlin/jvm/functions/Function4;invoke(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;"))
    private Object immersiveBattles$remember(Function4<Object, Object, Object, Object, Object> parser, Object line, Object battle, Object actors, Object remaining, Operation<Object> original) {
        Object instruction = original.call(parser, line, battle, actors, remaining);
        // Takes the third argument if it is a BattleMessage, otherwise the fourth, otherwise null.
        // For example, if actors is some other object and remaining is a BattleMessage, remaining
        // is recorded.
        BattleMessage message = actors instanceof BattleMessage fromActors ? fromActors
                : remaining instanceof BattleMessage fromMessages ? fromMessages
                : null;
        // Recording happens even when the parser returned null or no message was found; those
        // nulls are passed on as they are.
        CueContext.recordParsed(instruction, message);
        return instruction;
    }
}
