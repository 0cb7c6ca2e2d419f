package fr.torrovio.debug;

import fr.torrovio.CustomPlayerData;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * DEBUG tool — remove before shipping.
 *
 * Give it once (creative inventory, or {@code /give @s custom-player-data:crash_test}) and use it
 * to simulate the scenarios you want to test:
 *
 *  - <b>Graceful stop</b> — <b>sneak + right-click</b>. The tool throws a {@link RuntimeException}
 *      from the server thread.
 *
 *  - <b>Hard crash</b> — <b>right-click</b>. The tool calls {@link Runtime#halt}, which bypasses
 *      every shutdown hook: the server process stops immediately without saving.
 */
public class CrashTestItem extends class_1792 {

    public static final class_2960 ID = class_2960.method_43902(CustomPlayerData.MOD_ID, "crash_test");

    public CrashTestItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /** Registers the item. Call once from the mod initializer. */
    public static void register() {
        // Must run once, from the mod initializer; the ID is fixed, so each call registers the
        // same ID again.
        class_2378.method_10230(class_7923.field_41178, ID,
                new CrashTestItem(new class_1792.class_1793().method_7889(1)));
        CustomPlayerData.LOGGER.warn(
                "[CustomPlayerData] DEBUG item '{}' is registered. Remove it before shipping.", ID);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // Only the server side goes on; the client side hands the stack back unchanged, so the
        // halt and the throw never run in the client process.
        if (world.method_8608()) return class_1271.method_22427(stack);

        // A plain right-click takes the hard path; sneaking falls through to the graceful throw
        // below.
        if (!user.method_5715()) {
            String message = "[CustomPlayerData] Crash test: halting the JVM now (no save, no shutdown hook), triggered by " + user.method_5477().getString();
            CustomPlayerData.LOGGER.warn(message);
            System.err.println(message); // Also written straight to stderr, flushed before the halt.
            System.err.flush();

            // Runtime.halt skips all registered shutdown hooks and forces an immediate JVM exit.
            Runtime.getRuntime().halt(1);

            return class_1271.method_22427(stack); // unreachable — halt() never returns.
        } else {
            CustomPlayerData.LOGGER.warn(
                    "[CustomPlayerData] Crash test: throwing from the server thread (graceful path, players get saved).");
            // Nothing here catches this; it leaves the use handler on the server thread.
            throw new RuntimeException(
                    "[CustomPlayerData] Deliberate crash test triggered by " + user.method_5477().getString());
        }
    }
}
