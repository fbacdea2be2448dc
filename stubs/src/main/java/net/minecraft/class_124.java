/* Stand-in for Minecraft's Formatting (intermediary class_124): the two formats the mod applies. */
package net.minecraft;

public enum class_124 { field_1054, field_1067 }
