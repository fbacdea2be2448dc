/* Stand-in for Cobblemon's EmptyPokeBallEntity: a thrown ball and how far its capture has gone. */
package com.cobblemon.mod.common.entity.pokeball;

import java.util.UUID;

import net.minecraft.class_1297;

public class EmptyPokeBallEntity extends class_1297 {
    public enum CaptureState { NOT, HIT, FALL, SHAKE, CAPTURED, BROKEN_FREE }

    private CaptureState captureState = CaptureState.NOT;

    public EmptyPokeBallEntity() {
        super(UUID.randomUUID(), "Poké Ball", 0.25f, 0.25f);
    }

    public CaptureState getCaptureState() { return captureState; }

    public void setCaptureState(CaptureState captureState) { this.captureState = captureState; }
}
