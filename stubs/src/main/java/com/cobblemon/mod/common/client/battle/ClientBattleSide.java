/* Stand-in for Cobblemon's ClientBattleSide: the actors on one side, as the client sees them. */
package com.cobblemon.mod.common.client.battle;

import java.util.List;

public record ClientBattleSide(List<ClientBattleActor> actors) {
    public List<ClientBattleActor> getActors() { return actors; }
}
