package fr.torrovio.network;

import fr.torrovio.CustomPlayerData;
import fr.torrovio.api.PlayerDataStore;
import fr.torrovio.data.IPlayerDataHolder;
import fr.torrovio.data.PlayerDataContainer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2487;
import net.minecraft.class_3222;

/**
 * Registers networking channels and broadcasts player data to clients.
 *
 * Channels:
 * - custom-player-data:sync → S2C: server sends player data to client
 * - custom-player-data:set  → C2S: client requests a data update
 */
public final class PlayerDataNetworking {

    private PlayerDataNetworking() {}

    /** Registers all payload types and server-side receivers. Call once from ModInitializer. */
    public static void register() {
        // Payload registration
        PayloadTypeRegistry.playS2C().register(SyncPlayerDataPayload.ID, SyncPlayerDataPayload.CODEC);
        // Both payload types must be registered before the receiver below or any send uses their
        // IDs.
        PayloadTypeRegistry.playC2S().register(SetPlayerDataPayload.ID, SetPlayerDataPayload.CODEC);

        // C2S receiver: client requests a single variable update
        ServerPlayNetworking.registerGlobalReceiver(SetPlayerDataPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            String variable = payload.variable();
            class_2487 nbt = payload.data();
            // A packet whose compound decoded as null is dropped without a log line.
            if (nbt == null) {
                return;
            }
            // Decode through a temporary container and store via PlayerDataStore.setData(), so the
            // value goes through the normal setData path; a value it rejects is logged and ignored.
            try {
                // The value is looked up under the variable's own name inside the sent compound,
                // so the client must key it by that name.
                PlayerDataContainer decoder = new PlayerDataContainer();
                decoder.fromNbt(nbt);
                PlayerDataStore.setData(player, variable, decoder.get(variable));
            } catch (RuntimeException e) {
                CustomPlayerData.LOGGER.warn("[CustomPlayerData] Rejected client setData from {} for variable '{}': {}",
                        player.method_7334().getName(), variable, e.getMessage());
            }
        });
    }

    /** Sends the player's full container to their client. */
    public static void syncAll(class_3222 player) {
        PlayerDataContainer container = ((IPlayerDataHolder) player).customPlayerData$getContainer();
        // The whole container is serialized on every call, not just changed variables.
        class_2487 nbt = container.toNbt();
        ServerPlayNetworking.send(player, new SyncPlayerDataPayload(nbt));
    }

    /** Sends a single variable update to the player's client. */
    public static void syncVariable(class_3222 player, String variable) {
        PlayerDataContainer container = ((IPlayerDataHolder) player).customPlayerData$getContainer();
        // Build a partial NBT containing only the requested variable
        class_2487 fullNbt = container.toNbt();
        class_2487 partial = new class_2487();
        // A variable absent from the full NBT still sends a payload, carrying an empty compound.
        if (fullNbt.method_10545(variable)) {
            partial.method_10566(variable, fullNbt.method_10580(variable));
        }
        ServerPlayNetworking.send(player, new SyncPlayerDataPayload(partial));
    }

}
