// Stand-in for Minecraft 1.21.1's World (intermediary class_1937).
package net.minecraft;

public class class_1937 {
    private final boolean client;

    protected class_1937(boolean client) {
        this.client = client;
    }

    /** isClient */
    public boolean method_8608() {
        return client;
    }
}
