/* Stand-in for Cobblemon's InstructionSet: the instructions of one interpreted chunk, invoked in order. */
package com.cobblemon.mod.common.battles.dispatch;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

import java.util.ArrayList;
import java.util.List;

public class InstructionSet {
    private final List<InterpreterInstruction> instructions = new ArrayList<>();

    public void add(InterpreterInstruction instruction) { instructions.add(instruction); }

    public void execute(PokemonBattle battle) {
        for (InterpreterInstruction instruction : instructions) instruction.invoke(battle);
    }
}
