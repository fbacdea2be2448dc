/* Stand-in for Cobblemon's ActiveClientBattlePokemon: one position on the client, who stands in it, and the ball capturing it. */
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;

public class ActiveClientBattlePokemon {
    private final String pnx;
    private ClientBattlePokemon battlePokemon;
    private EmptyPokeBallEntity ballCapturing;

    public ActiveClientBattlePokemon(String pnx) { this.pnx = pnx; }

    public String getPNX() { return pnx; }

    public ClientBattlePokemon getBattlePokemon() { return battlePokemon; }

    public void setBattlePokemon(ClientBattlePokemon battlePokemon) { this.battlePokemon = battlePokemon; }

    public EmptyPokeBallEntity getBallCapturing() { return ballCapturing; }

    public void setBallCapturing(EmptyPokeBallEntity ball) { this.ballCapturing = ball; }
}
