// Stand-in for Minecraft 1.21.1's MinecraftClient (intermediary class_310): the one local client.
package net.minecraft;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    /** getInstance */
    public static class_310 method_1551() {
        return INSTANCE;
    }

    /** Runs the task on the client thread; the host runs server and client on one thread. */
    public void execute(Runnable task) {
        task.run();
    }
}
