/* Stand-in for Cobblemon's PosableModel: a Pokémon model, a part tree whose root is a ModelPart. Drawing emits nothing here. */
package com.cobblemon.mod.common.client.render.models.blockbench;

import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;

import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_630;

public class PosableModel {
    private final class_630 rootPart;

    public PosableModel(class_630 rootPart) { this.rootPart = rootPart; }

    public class_630 getRootPart() { return rootPart; }

    public void render(RenderContext context, class_4587 matrices, class_4588 buffer, int light, int overlay, int color) {
    }
}
