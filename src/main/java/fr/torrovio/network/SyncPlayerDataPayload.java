/*
 * Carries a player's variables from server to client as one NBT compound, either the full set or a
 * single-variable partial, under the mod's sync channel.
 */
package fr.torrovio.network;

import fr.torrovio.CustomPlayerData;

import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C payload — sent when the server updates a player's custom data.
 *
 * Wraps an NBT compound (player variables).
 */
public record SyncPlayerDataPayload(class_2487 data) implements class_8710 {

    /**
     * Registered for the server-to-client direction by PlayerDataNetworking.
     */
    public static final class_8710.class_9154<SyncPlayerDataPayload> ID =
            new class_8710.class_9154<>(class_2960.method_43902(CustomPlayerData.MOD_ID, "sync"));
    public static final class_9139<class_9129, SyncPlayerDataPayload> CODEC =
            class_9139.method_56438(SyncPlayerDataPayload::write, SyncPlayerDataPayload::read);

    /**
     * Only the compound is written, and read decodes exactly that, so the two must stay symmetric.
     */
    private void write(class_9129 buf) {
        buf.method_10794(data);
    }

    private static SyncPlayerDataPayload read(class_9129 buf) {
        return new SyncPlayerDataPayload(buf.method_10798());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
