/* Stand-in for Cobblemon's UntilDispatch: holds playback until its condition is true. */
package com.cobblemon.mod.common.battles.dispatch;

import kotlin.jvm.functions.Function0;

public class UntilDispatch implements DispatchResult {
    private final Function0<Boolean> condition;

    public UntilDispatch(Function0<Boolean> condition) { this.condition = condition; }

    @Override
    public boolean canProceed() { return condition.invoke(); }
}
