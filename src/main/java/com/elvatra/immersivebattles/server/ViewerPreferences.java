/*
 * Keeps each player's battle-kind bitmask in a concurrent map and classifies a battle from one
 * player's side, so the two can be compared. The map is read and written only through these static
 * methods.
 */
package com.elvatra.immersivebattles.server;

import com.elvatra.immersivebattles.net.BattleKind;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Server-side store of each player's battle-kind bitmask, used to decide whether a player wants the
 * cues of a given battle. Players without a stored bitmask want every kind.
 */
public final class ViewerPreferences {

    private static final Map<UUID, Integer> KINDS = new ConcurrentHashMap<>();

    private ViewerPreferences() {}

    /**
     * Masking with ALL drops any bits outside the known kinds before they are stored.
     */
    public static void set(UUID player, int kinds) { KINDS.put(player, kinds & BattleKind.ALL); }

    /**
     * After this call, the player falls back to wanting every kind.
     */
    public static void forget(UUID player) { KINDS.remove(player); }

    /** Does this player's bitmask include the kind of {@code battle} as seen from their side? */
    public static boolean wants(UUID player, PokemonBattle battle) {
        return kindFor(battle, player).in(KINDS.getOrDefault(player, BattleKind.ALL));
    }

    /** The kind of {@code battle} as seen from the player's side; spectating if they aren't in it. */
    public static BattleKind kindFor(PokemonBattle battle, UUID player) {
        BattleSide mine = null;
        for (BattleActor actor : battle.getActors()) {
            for (UUID id : actor.getPlayerUUIDs()) {
                // There is no break, so if the player appears under several actors, the side of
                // the last matching actor wins.
                if (id.equals(player)) mine = actor.getSide();
            }
        }
        // A player found under no actor is classed as spectating, whoever else is in the battle.
        if (mine == null) return BattleKind.SPECTATING;
        boolean pvp = false, trainer = false, notable = false;
        for (BattleActor actor : battle.getActors()) {
            // Actors on the player's own side are skipped, so only opponents decide the flags.
            if (actor.getSide() == mine) continue;
            switch (actor.getType()) {
                case PLAYER -> pvp = true;
                case NPC -> trainer = true;
                case WILD -> {
                    for (BattlePokemon bp : actor.getPokemonList()) {
                        Pokemon pk = bp.getEffectedPokemon();
                        // One notable wild Pokémon is enough, because the |= keeps the flag set
                        // once any Pokémon sets it.
                        notable |= BattleKind.notable(pk.getSpecies(), pk.getShiny(), pk.getScaleModifier());
                    }
                }
            }
        }
        // Several flags can be set together; an opposing side with both a player and an NPC sets
        // both pvp and trainer.
        return BattleKind.of(false, pvp, trainer, notable);
    }
}
