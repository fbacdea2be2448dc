/* Stand-in for Cobblemon's ActionEffectContext: what a move animation plays for. */
package com.cobblemon.mod.common.api.moves.animations;

public class ActionEffectContext {
}
