/*
 * Wires the mod into the Fabric server lifecycle: at load it registers networking, flushing,
 * life-modifier and debug-item hooks plus two command trees. While a server runs, its instance is
 * held in a shared static and the schema manager is initialized for it; on stop the schema is
 * reset and the reference cleared. Each joining player's container gets defaults, is synced, then
 * has life modifiers applied.
 */
package fr.torrovio;

import fr.torrovio.command.LifeModifierCommand;
import fr.torrovio.command.PlayerDataCommand;
import fr.torrovio.debug.CrashTestItem;
import fr.torrovio.data.IPlayerDataHolder;
import fr.torrovio.data.PlayerDataFlusher;
import fr.torrovio.life.LifeModifier;
import fr.torrovio.network.PlayerDataNetworking;
import fr.torrovio.schema.SchemaManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomPlayerData implements ModInitializer {
    public static final String MOD_ID = "custom-player-data";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Volatile so the reference written by the lifecycle callbacks is seen by any thread calling
     * getServer.
     */
    private static volatile MinecraftServer server;

    /**
     * Returns null before SERVER_STARTING fires and again after SERVER_STOPPED.
     */
    public static MinecraftServer getServer() {
        return server;
    }

    @Override
    public void onInitialize() {
        LOGGER.info("Custom Player Data Initializing...");

        PlayerDataNetworking.register();
        PlayerDataFlusher.register();
        LifeModifier.register();
        CrashTestItem.register();

        ServerLifecycleEvents.SERVER_STARTING.register(srv -> {
            server = srv;
            SchemaManager.initialize(srv);
        });

        ServerLifecycleEvents.SERVER_STOPPED.register(srv -> {
            SchemaManager.reset();
            server = null;
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            var player = handler.method_32311();
            var container = ((IPlayerDataHolder) player).customPlayerData$getContainer();
            // Defaults are filled in before syncing so the synced values include them.
            container.applyDefaults();
            PlayerDataNetworking.syncAll(player);
            LifeModifier.apply(player, false);
        });

        CommandRegistrationCallback.EVENT.register(PlayerDataCommand::register);
        CommandRegistrationCallback.EVENT.register(LifeModifierCommand::register);

        LOGGER.info("Custom Player Data Initialized successfully!");
    }
}
