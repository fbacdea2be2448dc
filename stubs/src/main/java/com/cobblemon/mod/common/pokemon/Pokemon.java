/* Stand-in for Cobblemon's Pokemon: one Pokémon's species, shininess, size and identity. */
package com.cobblemon.mod.common.pokemon;

import java.util.UUID;

public class Pokemon {
    private final UUID uuid = UUID.randomUUID();
    /**
     * Species and shininess are fixed at construction in this stub, while Cobblemon's Pokemon lets
     * both change later.
     */
    private final Species species;
    private final boolean shiny;
    private final float scaleModifier;

    public Pokemon(Species species, boolean shiny, float scaleModifier) {
        this.species = species;
        this.shiny = shiny;
        this.scaleModifier = scaleModifier;
    }

    public Species getSpecies() { return species; }

    public boolean getShiny() { return shiny; }

    public float getScaleModifier() { return scaleModifier; }

    public UUID getUuid() { return uuid; }
}
