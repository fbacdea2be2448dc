/* Stand-in for Cobblemon's MoveTemplate: a move's type, damage category and base power. */
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.types.ElementalType;

public record MoveTemplate(String name, ElementalType elementalType, DamageCategory damageCategory, double power) {
    public ElementalType getElementalType() { return elementalType; }

    public DamageCategory getDamageCategory() { return damageCategory; }

    public double getPower() { return power; }
}
