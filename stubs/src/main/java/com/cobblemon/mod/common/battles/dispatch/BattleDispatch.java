/* Stand-in for Cobblemon's BattleDispatch: one queued step of battle playback. */
package com.cobblemon.mod.common.battles.dispatch;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

@FunctionalInterface
public interface BattleDispatch {
    DispatchResult invoke(PokemonBattle battle);
}
