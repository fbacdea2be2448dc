/* Stand-in for Cobblemon's BattleActor: a trainer, player or wild Pokémon taking part, with its party and active slots. Every actor here is backed by an entity. */
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1309;

/**
 * BattleActor is abstract in Cobblemon, with player, NPC and wild actors as subclasses; here one
 * concrete class serves all three.
 */
public class BattleActor implements EntityBackedBattleActor<class_1309> {
    private final String name;
    private final UUID uuid;
    private final List<UUID> playerUUIDs;
    private final ActorType type;
    private final List<BattlePokemon> pokemonList;
    private final List<ActiveBattlePokemon> activePokemon = new ArrayList<>();
    private final class_1309 entity;
    private BattleSide side;

    public BattleActor(String name, UUID uuid, ActorType type, List<BattlePokemon> pokemonList, class_1309 entity) {
        this.name = name;
        this.uuid = uuid;
        this.playerUUIDs = type == ActorType.PLAYER ? List.of(uuid) : List.of();
        this.type = type;
        this.pokemonList = pokemonList;
        this.entity = entity;
    }

    public String getName() { return name; }

    public UUID getUuid() { return uuid; }

    public List<UUID> getPlayerUUIDs() { return playerUUIDs; }

    public BattleSide getSide() { return side; }

    public void setSide(BattleSide side) { this.side = side; }

    public ActorType getType() { return type; }

    public List<BattlePokemon> getPokemonList() { return pokemonList; }

    public List<ActiveBattlePokemon> getActivePokemon() { return activePokemon; }

    @Override
    public class_1309 getEntity() { return entity; }
}
