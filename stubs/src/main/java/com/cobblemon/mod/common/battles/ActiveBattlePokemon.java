/* Stand-in for Cobblemon's ActiveBattlePokemon: one battle position (pnx such as p1a) and who stands in it. */
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import net.minecraft.class_243;

public class ActiveBattlePokemon {
    private final BattleActor actor;
    private final String pnx;
    private BattlePokemon battlePokemon;
    /** Where a Pokémon sent to this position stands, and which way it faces. */
    public class_243 position = class_243.field_1353;
    public float yaw;

    public ActiveBattlePokemon(BattleActor actor, String pnx) {
        this.actor = actor;
        this.pnx = pnx;
    }

    public String getPNX() { return pnx; }

    public BattlePokemon getBattlePokemon() { return battlePokemon; }

    public void setBattlePokemon(BattlePokemon battlePokemon) { this.battlePokemon = battlePokemon; }

    public BattleActor getActor() { return actor; }
}
