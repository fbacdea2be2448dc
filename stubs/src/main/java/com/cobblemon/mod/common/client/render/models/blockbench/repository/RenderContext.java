/* Stand-in for Cobblemon's RenderContext: what a model render is for (the Pokémon, or its ball). */
package com.cobblemon.mod.common.client.render.models.blockbench.repository;

public class RenderContext {
}
