/*
 * Exposes two private fields of class_630 through generated getters, which are reached by casting
 * a class_630 instance to this interface.
 */
package com.elvatra.immersivebattles.mixin;

import java.util.List;
import java.util.Map;

import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads ModelPart's cuboid list and child map, which are normally private. */
@Mixin(class_630.class)
public interface ModelPartAccessor {

    /**
     * The getter hands back the field's own list, and the getter below its own map.
     */
    @Accessor("cuboids")
    List<class_630.class_628> immersiveBattles$cuboids();

    @Accessor("children")
    Map<String, class_630> immersiveBattles$children();
}
