/* Stand-in for Cobblemon's PokemonBattle: sides, actors and positions, the players and spectators, the dispatch queue its tick plays through, and the updates it sends to clients. */
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.net.NetworkPacket;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.dispatch.BattleDispatch;
import com.cobblemon.mod.common.battles.dispatch.DispatchResult;
import com.cobblemon.mod.common.net.messages.client.battle.BattleMessagePacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;

import kotlin.jvm.functions.Function0;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;

import standin.Net;

public class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    private final List<BattleSide> sides;
    private final List<class_3222> players;
    private final Set<UUID> spectators;
    private final ConcurrentLinkedDeque<BattleDispatch> dispatches = new ConcurrentLinkedDeque<>();
    private DispatchResult dispatchResult = DispatchResult.GO;
    private final List<BattleActor> winners = new ArrayList<>();
    private boolean ended;

    public PokemonBattle(BattleSide side1, BattleSide side2, List<class_3222> players, Set<UUID> spectators) {
        this.sides = List.of(side1, side2);
        this.players = players;
        this.spectators = spectators;
    }

    public UUID getBattleId() { return battleId; }

    public List<BattleSide> getSides() { return sides; }

    public List<BattleActor> getActors() {
        List<BattleActor> actors = new ArrayList<>();
        for (BattleSide side : sides) actors.addAll(List.of(side.getActors()));
        return actors;
    }

    public List<ActiveBattlePokemon> getActivePokemon() {
        List<ActiveBattlePokemon> active = new ArrayList<>();
        for (BattleActor actor : getActors()) active.addAll(actor.getActivePokemon());
        return active;
    }

    public List<class_3222> getPlayers() { return players; }

    public Set<UUID> getSpectators() { return spectators; }

    public List<BattleActor> getWinners() { return winners; }

    public ConcurrentLinkedDeque<BattleDispatch> getDispatches() { return dispatches; }

    public boolean isEnded() { return ended; }

    public void dispatch(BattleDispatch dispatch) { dispatches.add(dispatch); }

    public void dispatch(Function0<DispatchResult> dispatch) { dispatches.add(battle -> dispatch.invoke()); }

    public void dispatchToFront(BattleDispatch dispatch) { dispatches.addFirst(dispatch); }

    /** Plays queued dispatches until one asks to wait or the queue is empty. */
    public void tick() {
        while (!ended && dispatchResult.canProceed()) {
            BattleDispatch next = dispatches.poll();
            if (next == null) return;
            dispatchResult = next.invoke(this);
        }
    }

    public boolean idle() { return dispatches.isEmpty() && dispatchResult.canProceed(); }

    public ActiveBattlePokemon slot(String pnx) {
        for (ActiveBattlePokemon active : getActivePokemon()) {
            if (active.getPNX().equals(pnx)) return active;
        }
        return null;
    }

    /** Ends the battle; the clients drop their battle. */
    public void end() {
        this.ended = true;
        sendUpdate(client -> com.cobblemon.mod.common.client.CobblemonClient.INSTANCE.setBattle(null));
    }

    public void broadcastChatMessage(class_2561 message) {
        deliver(true, new BattleMessagePacket(List.of(message)));
    }

    public void sendUpdate(NetworkPacket packet) { deliver(true, packet); }

    /**
     * broadcastAllies is ignored here, and the local client gets the ally packet only when its
     * actor shares source's side; Cobblemon sends the ally packet to the source side and the
     * opponent packet to the other side.
     */
    public void sendSidedUpdate(BattleActor source, NetworkPacket allyPacket, NetworkPacket opponentPacket, boolean broadcastAllies) {
        BattleActor mine = localActor();
        deliver(true, mine != null && mine.getSide() == source.getSide() ? allyPacket : opponentPacket);
    }

    public void sendSplitUpdate(BattleActor privateActor, NetworkPacket publicPacket, NetworkPacket privatePacket) {
        deliver(true, localActor() == privateActor ? privatePacket : publicPacket);
    }

    public void sendToActors(NetworkPacket packet) { deliver(false, packet); }

    /** The actor the local client's player plays, or null when it only watches. */
    public BattleActor localActor() {
        class_3222 local = Net.serverPlayer();
        for (BattleActor actor : getActors()) {
            if (local != null && actor.getPlayerUUIDs().contains(local.method_5667())) return actor;
        }
        return null;
    }

    /** Only the local player has a client: it gets the packet when it plays, or watches and spectators are included. */
    private void deliver(boolean toSpectators, NetworkPacket packet) {
        // Cobblemon sends packets to each player actor and, where asked, to spectators; this stub
        // reaches at most the one local client.
        class_3222 local = Net.serverPlayer();
        if (local == null) return;
        if (players.contains(local) || (toSpectators && spectators.contains(local.method_5667()))) {
            Net.toClient(() -> packet.handle(class_310.method_1551()));
        }
    }
}
