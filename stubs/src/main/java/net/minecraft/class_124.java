// Stand-in for Minecraft 1.21.1's Formatting (intermediary class_124): the colours the mod uses.
package net.minecraft;

public enum class_124 {
    /** GREEN */
    field_1060,
    /** AQUA */
    field_1075
}
