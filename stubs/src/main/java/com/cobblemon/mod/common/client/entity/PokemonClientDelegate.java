/* Stand-in for Cobblemon's PokemonClientDelegate: a Pokémon entity's client state, including how far the send-out has grown it. */
package com.cobblemon.mod.common.client.entity;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;

public class PokemonClientDelegate extends PosableState {
    private float activeSendoutScale = 1f;

    public float getActiveSendoutScale() { return activeSendoutScale; }

    public void setActiveSendoutScale(float scale) { this.activeSendoutScale = scale; }
}
