/*
 * Opens a ModelBounds scope at the head of PokemonRenderer.method_3936 (its render), passing the entity, its matrix
 * stack and the renderer's ball context. It closes the scope at return, so the ModelBounds.measure
 * calls made from PosableModelMixin during that render fall between begin and end.
 */
package com.elvatra.immersivebattles.mixin;

import com.elvatra.immersivebattles.client.ModelBounds;
import com.cobblemon.mod.common.client.render.pokemon.PokemonRenderer;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets each Pokemon entity render so ModelBounds knows which entity, matrix stack and ball context the model measured in PosableModelMixin belongs to.  require 0 leaves the measurement out rather than crashing if the target does not match.
 */
@Mixin(value = PokemonRenderer.class, remap = false)
public abstract class PokemonRendererMixin {

    /**
     * A single descriptor shared by both injectors keeps begin and end bound to the same overload.
     * If they matched different overloads, begin could run with no matching end.
     */
    private static final String RENDER = "method_3936(Lcom/cobblemon/mod/common/entity/pokemon/PokemonEntity;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V";

    @Inject(method = RENDER, remap = false, require = 0, at = @At("HEAD"))
    private void immersiveBattles$begin(PokemonEntity entity, float yaw, float tickDelta, class_4587 matrices, class_4597 buffers, int light, CallbackInfo ci) {
        ModelBounds.begin(entity, matrices, ((PokemonRenderer) (Object) this).getBallContext());
    }

    @Inject(method = RENDER, remap = false, require = 0, at = @At("RETURN"))
    private void immersiveBattles$end(PokemonEntity entity, float yaw, float tickDelta, class_4587 matrices, class_4597 buffers, int light, CallbackInfo ci) {
        // RETURN injects before every normal return of render, so each completed render closes the
        // scope it opened.
        ModelBounds.end();
    }
}
