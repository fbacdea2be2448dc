/*
 * PreferencesPayload carries a player's chosen battle kinds as one int bitmask. Its codec is built
 * from a single int field mapped through the constructor and the kinds accessor. BattleKind.ALL
 * selects every kind, and BattleKind.in tests one kind against the mask.
 */
package com.elvatra.immersivebattles.net;

import com.elvatra.immersivebattles.ImmersiveBattles;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Player battle-camera preferences. {@link #kinds()} is a {@link BattleKind} bitmask
 * ({@link BattleKind#bit}).
 */
public record PreferencesPayload(int kinds) implements class_8710 {

    public static final class_8710.class_9154<PreferencesPayload> ID =
            new class_8710.class_9154<>(ImmersiveBattles.id("preferences"));

    public static final class_9139<class_9129, PreferencesPayload> CODEC =
            class_9135.field_48550.method_56430().method_56432(PreferencesPayload::new, PreferencesPayload::kinds);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
