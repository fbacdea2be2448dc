/* Stand-in for Cobblemon's DispatchResult: whether the battle may run its next dispatch yet. */
package com.cobblemon.mod.common.battles.dispatch;

@FunctionalInterface
public interface DispatchResult {
    DispatchResult GO = () -> true;

    boolean canProceed();
}
