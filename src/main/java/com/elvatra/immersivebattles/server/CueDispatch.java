/*
 * Defers a battle dispatch until the cue gate for its instruction opens, then runs it with a cue
 * frame for that instruction pushed. The wrap method captures the instruction active when the
 * dispatch is queued. Later, invoke restores a frame for it, so cue lookups inside the wrapped
 * dispatch see the right instruction even though the queuing code has already returned.
 */
package com.elvatra.immersivebattles.server;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.dispatch.BattleDispatch;
import com.cobblemon.mod.common.battles.dispatch.DispatchResult;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;
import com.cobblemon.mod.common.battles.dispatch.UntilDispatch;

import org.jetbrains.annotations.NotNull;

/**
 * Dispatch decorator that runs another dispatch inside the cue context of the instruction it was
 * queued under.
 *
 * <p>Before running, the dispatch asks {@link BattleCues#gateWait} whether it has to wait. If so it
 * re-queues itself at the front of the battle's dispatches and stalls, either until the move
 * animation is reported done or until the returned number of milliseconds has passed. Once the gate
 * is open it marks the instruction as gated and invokes the wrapped dispatch.</p>
 */
public final class CueDispatch implements BattleDispatch {

    private final InterpreterInstruction instruction;
    private final BattleDispatch inner;

    public CueDispatch(InterpreterInstruction instruction, BattleDispatch inner) {
        this.instruction = instruction;
        this.inner = inner;
    }

    /**
     * Wrap {@code dispatch} in a CueDispatch with the current cue context's instruction — but only
     * when {@code dispatch} is a not yet wrapped {@link BattleDispatch} and a cue context is active.
     * Otherwise {@code dispatch} is returned unchanged.
     */
    public static Object wrap(Object dispatch) {
        // Already wrapped dispatches are returned as is, so a dispatch queued twice never nests
        // one CueDispatch inside another.
        if (!(dispatch instanceof BattleDispatch) || dispatch instanceof CueDispatch) return dispatch;
        CueContext.Frame ctx = CueContext.current();
        if (ctx == null) return dispatch; // no cue context
        return new CueDispatch(ctx.instruction(), (BattleDispatch) dispatch);
    }

    @Override
    public @NotNull DispatchResult invoke(@NotNull PokemonBattle battle) {
        // Yield while the gate is closed: re-queue (keeping our place in the bag) and stall.
        // WAIT_FOR_MOVE waits for the move animation to be reported done; a positive value is a
        // wait in milliseconds.
        long wait = BattleCues.gateWait(battle, instruction);
        if (wait == BattleCues.WAIT_FOR_MOVE) {
            // Putting this object back at the front makes it the next dispatch tried after the
            // stall ends, so the gate is checked again before anything queued behind it runs.
            battle.getDispatches().addFirst(this);
            return new UntilDispatch(() -> BattleCues.moveAnimationDone(battle));
        }
        if (wait > 0L) {
            battle.getDispatches().addFirst(this);
            // The deadline is fixed once, so repeated polling compares against the same moment; a
            // wait of 500 at time 1000 gives a deadline of 1500.
            long until = System.currentTimeMillis() + wait;
            return new UntilDispatch(() -> System.currentTimeMillis() >= until);
        }
        // Any result of zero, or a negative value other than WAIT_FOR_MOVE, falls through and runs
        // the inner dispatch at once.
        BattleCues.markGated(instruction); // this instruction has passed its gate
        CueContext.push(battle, instruction, false);
        try {
            return inner.invoke(battle);
        } finally {
            CueContext.pop();
        }
    }
}
