/* Stand-in for Cobblemon's ActionEffectTimeline: a move's animation, whose future completes when it has played (about a second of server ticks). */
package com.cobblemon.mod.common.api.moves.animations;

import java.util.concurrent.CompletableFuture;

import standin.Scheduler;

public class ActionEffectTimeline {
    private static final int TICKS = 20;

    public CompletableFuture<Object> run(ActionEffectContext context) {
        CompletableFuture<Object> future = new CompletableFuture<>();
        Scheduler.after(TICKS, () -> future.complete(context));
        return future;
    }
}
