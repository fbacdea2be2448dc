/* Stand-in for Cobblemon's ElementalType: a type's name and its colour hue. */
package com.cobblemon.mod.common.api.types;

public record ElementalType(String name, int hue) {
    public String getName() { return name; }

    public int getHue() { return hue; }
}
