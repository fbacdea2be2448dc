/* Stand-in for Cobblemon's Species: a name, its labels and its base hitbox size. */
package com.cobblemon.mod.common.pokemon;

import java.util.Set;

public class Species {
    private final String name;
    private final Set<String> labels;
    private final float width;
    private final float height;

    public Species(String name, Set<String> labels, float width, float height) {
        this.name = name;
        this.labels = labels;
        this.width = width;
        this.height = height;
    }

    public String getName() { return name; }

    public Set<String> getLabels() { return labels; }

    public float getWidth() { return width; }

    public float getHeight() { return height; }
}
