/* Stand-in for Cobblemon's InterpreterInstruction: what one interpreted Showdown line does to the battle. */
package com.cobblemon.mod.common.battles.dispatch;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

public interface InterpreterInstruction {
    void invoke(PokemonBattle battle);
}
