/*
 * Suppresses BattleExtras' in-world battle overlay by cancelling renderBattleOverlay before any of
 * it runs. It is driven by Director.get().hideWorldOverlays(), not by the hideLog() flag that the
 * log widget hooks use.
 */
package com.elvatra.immersivebattles.mixin;

import com.elvatra.immersivebattles.client.Director;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips BattleExtras' in-world battle overlays while the director hides world overlays.
 *
 * The target class may not be present (BattleExtras is optional), so this mixin is pseudo and matched by bare string with require = 0; if the class or the renderBattleOverlay signature is missing, it is a no op.
 */
@Pseudo
@Mixin(targets = "name.modid.client.BattleEntityOverlayRenderer", remap = false)
public abstract class BattleExtrasNameplateMixin {

    /**
     * The full descriptor pins the overload taking a class_1297, class_4587, class_4597,
     * class_4184, a float and three doubles; other overloads are left alone.
     */
    @Inject(
            method = "renderBattleOverlay(Lnet/minecraft/class_1297;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;Lnet/minecraft/class_4184;FDDD)V",
            remap = false,
            require = 0,
            at = @At("HEAD"),
            cancellable = true)
    private static void immersiveBattles$hideInCloseShots(CallbackInfo ci) {
        // The check runs on every call, so each entity's overlay is skipped separately and comes
        // back on the first call after the flag clears.
        if (Director.get().hideWorldOverlays()) {
            ci.cancel();
        }
    }
}
