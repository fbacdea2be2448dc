/* Stand-in for Cobblemon's SwitchInstruction: puts a Pokémon in a position and sends it out. Opening send-outs land from the scheduler, outside instruction playback; later switches broadcast at once. */
package com.cobblemon.mod.common.battles.interpreter.instructions;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.net.NetworkPacket;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.dispatch.DispatchResult;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.class_2561;

import standin.Net;
import standin.Scheduler;

public class SwitchInstruction implements InterpreterInstruction {
    public static final Companion Companion = new Companion();

    private final BattleMessage message;

    public SwitchInstruction(BattleMessage message) { this.message = message; }

    @Override
    public void invoke(PokemonBattle battle) {
        battle.dispatch(b -> {
            ActiveBattlePokemon active = b.slot(LineInstruction.slot(message.argumentAt(0)));
            BattleActor actor = active.getActor();
            String species = LineInstruction.name(message.argumentAt(0));
            BattlePokemon incoming = actor.getPokemonList().stream()
                    .filter(p -> p.getEffectedPokemon().getSpecies().getName().equals(species)).findFirst().orElseThrow();
            BattlePokemon previous = active.getBattlePokemon();
            if (previous != null && previous != incoming && previous.getEntity() != null) {
                Net.despawn(previous.getEntity());
                previous.setEntity(null);
            }
            active.setBattlePokemon(incoming);
            b.broadcastChatMessage(class_2561.method_43470(actor.getType() == ActorType.WILD
                    ? "A wild " + species + " appeared!" : actor.getName() + " sent out " + species + "!"));
            if (previous == null) Scheduler.after(10, () -> Companion.broadcastSwitch(b, actor, incoming, null));
            else Companion.broadcastSwitch(b, actor, incoming, null);
            return DispatchResult.GO;
        });
    }

    public static final class Companion {
        private Companion() {}

        private void broadcastSwitch(PokemonBattle battle, BattleActor actor, BattlePokemon newPokemon, BattlePokemon illusion) {
            ActiveBattlePokemon active = null;
            for (ActiveBattlePokemon candidate : actor.getActivePokemon()) {
                if (candidate.getBattlePokemon() == newPokemon) active = candidate;
            }
            if (active == null) return;
            if (newPokemon.getEntity() == null) {
                PokemonEntity entity = new PokemonEntity(newPokemon.getEffectedPokemon());
                entity.place(active.position, active.yaw);
                newPokemon.setEntity(entity);
                entity.sendOut();
                Net.spawn(entity);
            }
            String pnx = active.getPNX();
            battle.sendSidedUpdate(actor, view(pnx, newPokemon, true), view(pnx, newPokemon, false), false);
        }

        /** The client's view of the Pokémon now in that position: flat health for its own side, a ratio otherwise. */
        private static NetworkPacket view(String pnx, BattlePokemon pokemon, boolean flat) {
            float hp = flat ? pokemon.getHealth() : pokemon.getHealth() / (float) pokemon.getMaxHealth();
            ClientBattlePokemon seen = new ClientBattlePokemon(pokemon.getUuid(), pokemon.getEffectedPokemon().getSpecies(),
                    pokemon.getEffectedPokemon().getShiny(), hp, pokemon.getMaxHealth(), flat);
            return client -> {
                ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
                if (battle != null && battle.slot(pnx) != null) battle.slot(pnx).setBattlePokemon(seen);
            };
        }
    }
}
