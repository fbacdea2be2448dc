/* Stand-in for Cobblemon's BattlePokemon: a Pokémon's battle state (health) and its entity once sent out. */
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

public class BattlePokemon {
    private final Pokemon pokemon;
    private final int maxHealth;
    private int health;
    private PokemonEntity entity;

    public BattlePokemon(Pokemon pokemon, int maxHealth) {
        this.pokemon = pokemon;
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public Pokemon getEffectedPokemon() { return pokemon; }

    public PokemonEntity getEntity() { return entity; }

    public void setEntity(PokemonEntity entity) { this.entity = entity; }

    public UUID getUuid() { return pokemon.getUuid(); }

    public int getHealth() { return health; }

    public int getMaxHealth() { return maxHealth; }

    public void setHealth(int health) { this.health = Math.max(0, Math.min(maxHealth, health)); }
}
