/*
 * Reports a Pokémon that has just begun an idle quirk animation. poll checks every slot with
 * quirking and collects the ids of the entities now quirking. It compares them with the set kept
 * from the previous poll and returns only a newly started one. That set is the only state carried
 * between polls, and clear empties it so every current quirk counts as new next time.
 */
package com.elvatra.immersivebattles.client;

import com.elvatra.immersivebattles.ImmersiveBattles;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockActiveAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.quirk.QuirkData;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Notices idle movement by reading the quirks Cobblemon is already animating on each
 * battling Pokémon. Blinks and animations shorter than 0.6 seconds do not count.
 */
public final class QuirkWatcher {

    /**
     * Entity ids (method_5628) that were quirking at the last successful poll; the whole set is
     * replaced at the end of each poll.
     */
    private final Set<Integer> playing = new HashSet<>();
    /** If reading the quirk state ever fails, stay disabled for the rest of the session. */
    private boolean broken;

    /**
     * The first active Pokémon that is playing a quirk this poll but was not playing one
     * at the previous poll, or null.
     */
    @Nullable
    public PokemonEntity poll(Iterable<Scene.Slot> slots) {
        if (broken) {
            return null;
        }
        PokemonEntity started = null;
        Set<Integer> now = new HashSet<>();
        try {
            for (Scene.Slot slot : slots) {
                PokemonEntity entity = slot.entity;
                if (entity == null || slot.active == null || !quirking(entity)) {
                    continue;
                }
                now.add(entity.method_5628());
                // The first newly quirking entity in slot order is returned, but later ones still
                // go into now, so they will not be reported at the next poll either.
                if (!playing.contains(entity.method_5628()) && started == null) {
                    started = entity;
                }
            }
        } catch (Throwable t) {
            // Any Throwable, errors included, ends all further polls, and playing is left as it
            // was.
            ImmersiveBattles.LOGGER.warn("Idle animation close-ups disabled: {}", t.toString());
            broken = true;
            return null;
        }
        // Reached only after a full pass, so a failed poll never swaps in a partial set.
        playing.clear();
        playing.addAll(now);
        return started;
    }

    private static boolean quirking(PokemonEntity entity) {
        if (!(entity.getDelegate() instanceof PosableState state)) {
            return false;
        }
        for (QuirkData data : state.getQuirks().values()) {
            // A quirk driving the primary animation always counts.
            if (data.getPrimaryAnimation() != null) {
                return true;
            }
            // Any animation that is not a BedrockActiveAnimation counts at once, since its name
            // and length are not checked.
            for (ActiveAnimation animation : data.getAnimations()) {
                if (animation instanceof BedrockActiveAnimation bedrock) {
                    String name = bedrock.getAnimation().getName();
                    // Blinks are not worth a close-up.
                    if (name != null && name.toLowerCase().contains("blink")) {
                        continue;
                    }
                    // Very short animations are over before the camera gets there.
                    if (bedrock.getAnimation().getAnimationLength() < 0.6) {
                        continue;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public void clear() {
        playing.clear();
    }
}
