package fr.torrovio.data;

import fr.torrovio.CustomPlayerData;
import fr.torrovio.mixin.PlayerManagerInvoker;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Periodically flushes dirty player data to disk while players are online.
 *
 * Saving goes through the vanilla player-manager save call, so no NBT write
 * logic is duplicated here.
 *
 * The interval is counted in server ticks.
 */
public final class PlayerDataFlusher {

    /** Default: 100 ticks (5 seconds at 20 TPS). */
    public static final int DEFAULT_FLUSH_INTERVAL_TICKS = 100;

    private static volatile int flushIntervalTicks = DEFAULT_FLUSH_INTERVAL_TICKS;
    private static int tickCounter = 0;

    private PlayerDataFlusher() {}

    /** Registers the end-of-server-tick hook and resets the tick counter when the server stops. */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(PlayerDataFlusher::onEndTick);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> tickCounter = 0);
    }

    public static void setFlushIntervalTicks(int ticks) {
        flushIntervalTicks = ticks;
        CustomPlayerData.LOGGER.info("[CustomPlayerData] Flush interval set to {} tick(s){}",
                ticks, ticks <= 0 ? " (periodic flushing disabled)" : "");
    }

    public static int getFlushIntervalTicks() {
        return flushIntervalTicks;
    }

    /**
     * Immediately writes every dirty, online player's custom data to disk.
     * Returns the number of players actually flushed.
     */
    public static int flushDirty(MinecraftServer server) {
        List<class_3222> players = server.method_3760().method_14571();
        int flushed = 0;
        for (int i = 0; i < players.size(); i++) {
            class_3222 player = players.get(i);
            PlayerDataContainer container = ((IPlayerDataHolder) player).customPlayerData$getContainer();
            if (container.isDirty() && writePlayerFile(player, container)) {
                flushed++;
            }
        }
        return flushed;
    }

    /**
     * Writes a single online player's custom data to disk immediately, regardless
     * of dirty state.
     */
    public static boolean flush(class_3222 player) {
        return writePlayerFile(player, ((IPlayerDataHolder) player).customPlayerData$getContainer());
    }

    private static boolean writePlayerFile(class_3222 player, PlayerDataContainer container) {
        MinecraftServer server = player.method_5682();
        if (server == null) {
            return false;
        }

        try {
            ((PlayerManagerInvoker) server.method_3760()).customPlayerData$savePlayerData(player);
            container.clearDirty();
            return true;
        } catch (Throwable t) {
            // Never let a single player's failed save take down the server tick -- log and
            // keep going, the next interval will retry.
            CustomPlayerData.LOGGER.error("[CustomPlayerData] Failed to flush player data for {}",
                    player.method_5667(), t);
            return false;
        }
    }

    private static void onEndTick(MinecraftServer server) {
        int interval = flushIntervalTicks;
        if (interval <= 0) {
            return;
        }

        if (++tickCounter < interval) {
            return;
        }
        tickCounter = 0;

        int flushed = flushDirty(server);
        if (flushed > 0) {
            CustomPlayerData.LOGGER.debug("[CustomPlayerData] Flushed player data for {} player(s)", flushed);
        }
    }
}
