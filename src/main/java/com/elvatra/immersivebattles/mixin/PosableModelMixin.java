/*
 * At the head of each PosableModel render, hands ModelBounds.measure the render context, the
 * matrix stack as it stands on entry, and the model's root part. This happens before the model's
 * own render body runs.
 */
package com.elvatra.immersivebattles.mixin;

import com.elvatra.immersivebattles.client.ModelBounds;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;

import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Measures a mon from the model that actually renders. */
@Mixin(value = PosableModel.class, remap = false)
public abstract class PosableModelMixin {

    /**
     * require 0 lets the model render unmeasured if this descriptor stops matching.
     */
    @Inject(method = "render(Lcom/cobblemon/mod/common/client/render/models/blockbench/repository/RenderContext;Lnet/minecraft/class_4587;Lnet/minecraft/class_4588;III)V", remap = false, require = 0, at = @At("HEAD"))
    private void immersiveBattles$measure(RenderContext context, class_4587 stack, class_4588 buffer, int light, int overlay, int color, CallbackInfo ci) {
        ModelBounds.measure(context, stack, ((PosableModel) (Object) this).getRootPart());
    }
}
