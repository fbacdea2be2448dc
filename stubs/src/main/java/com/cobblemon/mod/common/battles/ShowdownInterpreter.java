/* Stand-in for Cobblemon's ShowdownInterpreter: turns each Showdown line into an instruction through its id's parser, then executes the set. */
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.dispatch.InstructionSet;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.LineInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.MoveInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.SwitchInstruction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function4;

public final class ShowdownInterpreter {
    public static final ShowdownInterpreter INSTANCE = new ShowdownInterpreter();

    private static final Function4<PokemonBattle, InstructionSet, BattleMessage, Iterator<BattleMessage>, InterpreterInstruction> LINE =
            (battle, set, message, rest) -> new LineInstruction(message);
    /**
     * Cobblemon registers a parser for each protocol id it handles; here only move, switch and
     * drag have one, and every other id falls back to LineInstruction.
     */
    private static final Map<String, Function4<PokemonBattle, InstructionSet, BattleMessage, Iterator<BattleMessage>, InterpreterInstruction>> PARSERS = Map.of(
            "move", (battle, set, message, rest) -> new MoveInstruction(message),
            "switch", (battle, set, message, rest) -> new SwitchInstruction(message),
            "drag", (battle, set, message, rest) -> new SwitchInstruction(message));

    private ShowdownInterpreter() {}

    public void interpret(PokemonBattle battle, String rawMessage) {
        List<BattleMessage> messages = new ArrayList<>();
        for (String line : rawMessage.split("\n")) {
            if (line.startsWith("|")) messages.add(new BattleMessage(line));
        }
        InstructionSet set = new InstructionSet();
        Iterator<BattleMessage> rest = messages.iterator();
        while (rest.hasNext()) {
            BattleMessage message = rest.next();
            Function4<PokemonBattle, InstructionSet, BattleMessage, Iterator<BattleMessage>, InterpreterInstruction> parser =
                    PARSERS.getOrDefault(message.getId(), LINE);
            set.add(parser.invoke(battle, set, message, rest));
        }
        set.execute(battle);
    }
}
