/* Stand-in for Cobblemon's PokemonRenderer: places a Pokémon entity's model (turned to its body yaw, grown by its send-out, flipped into model space) and renders it. The model is a body and a head sized from the hitbox. */
package com.cobblemon.mod.common.client.render.pokemon;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_630;

import org.joml.Quaternionf;

public class PokemonRenderer {
    private final RenderContext context = new RenderContext();
    private final RenderContext ballContext = new RenderContext();
    private final Map<Integer, PosableModel> models = new HashMap<>();

    public RenderContext getBallContext() { return ballContext; }

    public void method_3936(PokemonEntity entity, float yaw, float tickDelta, class_4587 matrices, class_4597 buffers, int light) {
        matrices.method_22903();
        float bodyYaw = class_3532.method_17821(tickDelta, entity.field_6220, entity.field_6283);
        matrices.method_22907(new Quaternionf().rotationY((float) Math.toRadians(180f - bodyYaw)));
        float grown = entity.getDelegate().getActiveSendoutScale();
        matrices.method_22905(grown, grown, grown);
        matrices.method_22905(-1f, -1f, 1f);
        matrices.method_22904(0, -1.501, 0);
        models.computeIfAbsent(entity.method_5628(), id -> model(entity)).render(context, matrices, null, light, 0, -1);
        matrices.method_22909();
    }

    /** A body as tall as 0.8 of the hitbox and a narrower head on top, in model units (y down, feet at 24). */
    private static PosableModel model(PokemonEntity entity) {
        float w = entity.method_17681() * 8f, h = entity.method_17682() * 16f;
        class_630 head = new class_630(List.of(new class_630.class_628(-w * 0.6f, 24 - h * 1.2f, -w * 0.6f, w * 0.6f, 24 - h * 0.8f, w * 0.6f)), Map.of());
        class_630 root = new class_630(List.of(new class_630.class_628(-w, 24 - h * 0.8f, -w, w, 24, w)), Map.of("head", head));
        return new PosableModel(root);
    }
}
