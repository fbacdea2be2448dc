/* Stand-in for Cobblemon's ClientBattlePokemon: what the client knows of a battling Pokémon; health is flat for one's own Pokémon and a 0..1 ratio otherwise. */
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public class ClientBattlePokemon {
    private final UUID uuid;
    private final Species species;
    private final PokemonProperties properties;
    private final float maxHp;
    private final boolean hpFlat;
    private float hpValue;

    public ClientBattlePokemon(UUID uuid, Species species, boolean shiny, float hpValue, float maxHp, boolean hpFlat) {
        this.uuid = uuid;
        this.species = species;
        this.properties = new PokemonProperties(shiny);
        this.hpValue = hpValue;
        this.maxHp = maxHp;
        this.hpFlat = hpFlat;
    }

    public UUID getUuid() { return uuid; }

    public Species getSpecies() { return species; }

    public PokemonProperties getProperties() { return properties; }

    public class_5250 getDisplayName() { return class_2561.method_43470(species.getName()); }

    public float getHpValue() { return hpValue; }

    public void setHpValue(float hpValue) { this.hpValue = hpValue; }

    public float getMaxHp() { return maxHp; }

    public boolean isHpFlat() { return hpFlat; }
}
