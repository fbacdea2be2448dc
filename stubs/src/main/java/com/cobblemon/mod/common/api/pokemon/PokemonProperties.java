/* Stand-in for Cobblemon's PokemonProperties: the properties the client is told about a battling Pokémon. */
package com.cobblemon.mod.common.api.pokemon;

public class PokemonProperties {
    private final Boolean shiny;

    public PokemonProperties(Boolean shiny) { this.shiny = shiny; }

    public Boolean getShiny() { return shiny; }
}
