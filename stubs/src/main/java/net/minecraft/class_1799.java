// Stand-in for Minecraft 1.21.1's ItemStack (intermediary class_1799): one item.
package net.minecraft;

public record class_1799(class_1792 item) {
}
