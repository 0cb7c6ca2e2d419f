// Stand-in for Minecraft 1.21.1's EntityAttributes (intermediary class_5134): the attribute the mod uses.
package net.minecraft;

public final class class_5134 {
    /** GENERIC_MAX_HEALTH */
    public static final String field_23716 = "minecraft:generic.max_health";

    private class_5134() {
    }
}
