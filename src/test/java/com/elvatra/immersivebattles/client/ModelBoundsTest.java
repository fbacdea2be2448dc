package com.elvatra.immersivebattles.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_630;

import org.junit.jupiter.api.Test;

/** Measured bounds grow at once and shrink only after their hold, the head sooner than the body. */
class ModelBoundsTest {

    /** Draws a body {@code height} model units tall (16 to a block) through the measuring hooks. */
    static void draw(PokemonEntity entity, float height) {
        class_4587 matrices = new class_4587();
        ModelBounds.begin(entity, matrices, null);
        ModelBounds.measure(new Object(), matrices, new class_630(List.of(new class_630.class_628(-8, 0, -8, 8, height, 8)), Map.of()));
        ModelBounds.end();
    }

    static double top(PokemonEntity entity) {
        return ModelBounds.frame(entity, class_243.field_1353).field_1325;
    }

    @Test
    void boundsGrowAtOnceAndShrinkAfterTheHold() throws InterruptedException {
        PokemonEntity onix = new PokemonEntity(new Pokemon(new Species("Onix", Set.of(), 1f, 1f), false, 1f));
        PokemonEntity sentOut = new PokemonEntity(new Pokemon(new Species("Geodude", Set.of(), 1f, 1f), false, 1f));
        try {
            ModelBounds.watch(Set.of(onix.method_5628(), sentOut.method_5628()));
            draw(onix, 16);
            assertEquals(1.0, top(onix), 1e-4);
            draw(onix, 32);
            assertEquals(2.0, top(onix), 1e-4, "grows at once");
            draw(onix, 16);
            assertEquals(2.0, top(onix), 1e-4, "held");
            assertEquals(2.0, ModelBounds.headTop(onix, class_243.field_1353), 1e-4);
            Thread.sleep(1300);
            draw(onix, 16);
            double body = top(onix), head = ModelBounds.headTop(onix, class_243.field_1353);
            assertTrue(body > 1.2 && body < 1.9, "shrinks gradually after the hold: " + body);
            assertTrue(head < body, "the head settles sooner: " + head);
            // Half grown out of the ball, a half-size reading is taken at full size; a barely started one is ignored.
            sentOut.getDelegate().setActiveSendoutScale(0.1f);
            draw(sentOut, 3);
            assertEquals(null, ModelBounds.frame(sentOut, class_243.field_1353));
            sentOut.getDelegate().setActiveSendoutScale(0.5f);
            draw(sentOut, 8);
            assertEquals(1.0, top(sentOut), 1e-4);
        } finally {
            ModelBounds.clear();
        }
    }
}
