// Stand-in for Minecraft 1.21.1's TypedActionResult (intermediary class_1271).
package net.minecraft;

public record class_1271<T>(String result, T value) {
    /** pass */
    public static <T> class_1271<T> method_22427(T value) {
        return new class_1271<>("pass", value);
    }
}
