/* Stand-in for Cobblemon's PokemonEntity: a Pokémon in the world, its send-out beam and its client-side animation state. */
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

import net.minecraft.class_1309;

public class PokemonEntity extends class_1309 {
    private static final int SEND_OUT_TICKS = 20;

    private final Pokemon pokemon;
    private final PokemonClientDelegate delegate = new PokemonClientDelegate();
    private int beamMode;
    private int beamTicks;

    public PokemonEntity(Pokemon pokemon) {
        super(UUID.randomUUID(), pokemon.getSpecies().getName(),
                pokemon.getSpecies().getWidth() * pokemon.getScaleModifier(),
                pokemon.getSpecies().getHeight() * pokemon.getScaleModifier());
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() { return pokemon; }

    public int getBeamMode() { return beamMode; }

    public PokemonClientDelegate getDelegate() { return delegate; }

    /** Starts the send-out beam; the Pokémon grows in and lands a second later. */
    public void sendOut() {
        beamMode = 1;
        beamTicks = 0;
        delegate.setActiveSendoutScale(0f);
    }

    @Override
    public void tick() {
        super.tick();
        if (beamMode == 1 && ++beamTicks >= SEND_OUT_TICKS) beamMode = 0;
        delegate.setActiveSendoutScale(beamMode == 1 ? beamTicks / (float) SEND_OUT_TICKS : 1f);
        delegate.tick();
    }
}
