/* Stand-in for Minecraft's OrderedText (intermediary class_5481): one wrapped row of text. */
package net.minecraft;

public record class_5481(String string) {
}
