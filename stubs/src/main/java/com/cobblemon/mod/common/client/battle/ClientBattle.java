/* Stand-in for Cobblemon's ClientBattle: the client's mirror of a battle (sides, slots, the message log) as the server's updates describe it. */
package com.cobblemon.mod.common.client.battle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2561;

public class ClientBattle {
    private final UUID battleId;
    private final ClientBattleSide[] sides;
    private final boolean spectating;
    /** The battle screen is always open and never waiting on a choice here. */
    private final boolean minimised = false;
    private final boolean mustChoose = false;
    /** The battle log that the message pane shows. */
    public final List<class_2561> messages = new ArrayList<>();

    public ClientBattle(UUID battleId, ClientBattleSide[] sides, boolean spectating) {
        this.battleId = battleId;
        this.sides = sides;
        this.spectating = spectating;
    }

    public UUID getBattleId() { return battleId; }

    public ClientBattleSide[] getSides() { return sides; }

    public boolean getMinimised() { return minimised; }

    public boolean getMustChoose() { return mustChoose; }

    public boolean getSpectating() { return spectating; }

    /** The active position with this pnx (p1a, p2b, ...), or null. */
    public ActiveClientBattlePokemon slot(String pnx) {
        for (ClientBattleSide side : sides) {
            for (ClientBattleActor actor : side.getActors()) {
                for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                    if (active.getPNX().equals(pnx)) return active;
                }
            }
        }
        return null;
    }
}
