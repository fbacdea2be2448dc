/* Stand-in for Cobblemon's ClientBattleActor: one actor and its active positions, as the client sees them. */
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;

import java.util.List;
import java.util.UUID;

public record ClientBattleActor(UUID uuid, ActorType type, List<ActiveClientBattlePokemon> activePokemon) {
    public UUID getUuid() { return uuid; }

    public ActorType getType() { return type; }

    public List<ActiveClientBattlePokemon> getActivePokemon() { return activePokemon; }
}
