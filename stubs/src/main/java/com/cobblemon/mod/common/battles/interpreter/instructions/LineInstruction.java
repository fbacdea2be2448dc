/* Stand-in for the many Cobblemon instructions that announce one Showdown line: each queues a dispatch that broadcasts the line as chat and applies what it changes (health, a faint, the end of the battle). */
package com.cobblemon.mod.common.battles.interpreter.instructions;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.dispatch.DispatchResult;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;

public class LineInstruction implements InterpreterInstruction {
    private final BattleMessage message;

    public LineInstruction(BattleMessage message) { this.message = message; }

    @Override
    public void invoke(PokemonBattle battle) {
        battle.dispatch(b -> {
            play(b);
            return DispatchResult.GO;
        });
    }

    private void play(PokemonBattle battle) {
        String id = message.getId();
        String who = name(message.argumentAt(0));
        ActiveBattlePokemon active = battle.slot(slot(message.argumentAt(0)));
        switch (id) {
            case "start" -> {}
            case "-damage", "-heal", "-sethp" -> {
                String from = message.optionalArgument("from");
                chat(battle, who + (id.equals("-damage") ? (from != null ? " was hurt by " + from + "." : " took damage.") : " restored health."));
                if (active != null && active.getBattlePokemon() != null) health(battle, active, fraction(message.argumentAt(1)));
            }
            case "faint" -> {
                chat(battle, who + " fainted!");
                if (active != null && active.getBattlePokemon() != null) {
                    health(battle, active, 0f);
                    if (active.getBattlePokemon().getEntity() != null) active.getBattlePokemon().getEntity().kill();
                }
            }
            case "win", "tie" -> {
                for (BattleActor actor : battle.getActors()) {
                    if (actor.getName().equals(message.argumentAt(0))) battle.getWinners().addAll(List.of(actor.getSide().getActors()));
                }
                chat(battle, id.equals("tie") ? "The battle ended in a tie." : message.argumentAt(0) + " won the battle!");
                battle.end();
            }
            case "turn" -> chat(battle, "Turn " + message.argumentAt(0));
            case "-supereffective" -> chat(battle, "It's super effective!");
            case "-resisted" -> chat(battle, "It's not very effective...");
            case "-crit" -> chat(battle, "A critical hit!");
            case "-miss" -> chat(battle, name(message.argumentAt(1)) + " avoided the attack!");
            // Ids without a case are printed as the bare id and argument names rather than a
            // translated Cobblemon battle message, and change no battle state.
            default -> {
                List<String> words = new ArrayList<>();
                for (int i = 0; message.argumentAt(i) != null; i++) words.add(name(message.argumentAt(i)));
                chat(battle, id.replace("-", "") + ": " + String.join(", ", words));
            }
        }
    }

    private static void chat(PokemonBattle battle, String line) {
        battle.broadcastChatMessage(class_2561.method_43470(line));
    }

    /** Sets the server health and sends each client its view of it. */
    private static void health(PokemonBattle battle, ActiveBattlePokemon active, float fraction) {
        BattlePokemon pokemon = active.getBattlePokemon();
        pokemon.setHealth(Math.round(fraction * pokemon.getMaxHealth()));
        String pnx = active.getPNX();
        int flat = pokemon.getHealth();
        float ratio = flat / (float) pokemon.getMaxHealth();
        battle.sendUpdate(client -> {
            ClientBattle mirror = CobblemonClient.INSTANCE.getBattle();
            ActiveClientBattlePokemon seen = mirror == null ? null : mirror.slot(pnx);
            if (seen != null && seen.getBattlePokemon() != null) {
                seen.getBattlePokemon().setHpValue(seen.getBattlePokemon().isHpFlat() ? flat : ratio);
            }
        });
    }

    /** {@code 40/100} (with an optional status after a space) as 0.4; {@code 0} or {@code 0 fnt} as 0. */
    private static float fraction(String hp) {
        String[] parts = hp.trim().split(" ")[0].split("/");
        return parts.length == 2 ? Float.parseFloat(parts[0]) / Float.parseFloat(parts[1]) : Float.parseFloat(parts[0]);
    }

    /** {@code Pikachu} from {@code p1a: Pikachu}; other arguments as they are. */
    static String name(String argument) {
        if (argument == null) return "";
        int colon = argument.indexOf(':');
        return colon >= 0 && argument.startsWith("p") ? argument.substring(colon + 1).trim() : argument;
    }

    /** {@code p1a} from {@code p1a: Pikachu}. */
    static String slot(String argument) {
        return argument == null ? "" : argument.split(":")[0].trim();
    }
}
