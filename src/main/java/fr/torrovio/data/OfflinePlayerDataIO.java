package fr.torrovio.data;

import fr.torrovio.CustomPlayerData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_156;
import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Direct read/modify/write of a player's vanilla {@code playerdata/<uuid>.dat}
 * for players that are currently offline.
 *
 * The root compound is read straight from the file and written back through a temp file
 * in the same directory, which then replaces the original (the previous file is kept as
 * {@code <uuid>.dat_old}).
 *
 * <b>Never invent player data.</b> If the player has never joined ({@code <uuid>.dat}
 * doesn't exist on disk) or the existing file is unreadable, {@link #save} refuses to
 * write and logs an error.
 *
 * All file access is serialized behind a process-wide lock so a read and a save of the
 * same file can never overlap.
 */
public final class OfflinePlayerDataIO {

    private OfflinePlayerDataIO() {}

    private static final Object IO_LOCK = new Object();

    /** {@code <world>/playerdata/<uuid>.dat} */
    public static Path playerDataFile(MinecraftServer server, UUID uuid) {
        return server.method_27050(class_5218.field_24182).resolve(uuid + ".dat");
    }

    public static boolean exists(MinecraftServer server, UUID uuid) {
        return Files.exists(playerDataFile(server, uuid));
    }

    /**
     * Reads the player's custom data from the root NBT and applies the schema defaults
     * on the returned in-memory container. Returns a default container if the file doesn't
     * exist or holds no custom data; read errors are logged. Nothing is written to disk.
     */
    public static PlayerDataContainer load(MinecraftServer server, UUID uuid) {
        PlayerDataContainer container = new PlayerDataContainer();
        Path file = playerDataFile(server, uuid);

        synchronized (IO_LOCK) {
            if (Files.exists(file)) {
                try {
                    class_2487 root = class_2507.method_30613(file, class_2505.method_53898());
                    if (root != null && root.method_10573(PlayerDataContainer.NBT_KEY, 10)) {
                        container.fromNbt(root.method_10562(PlayerDataContainer.NBT_KEY));
                    }
                } catch (IOException e) {
                    CustomPlayerData.LOGGER.error(
                            "[CustomPlayerData] Failed to read offline player data for {}: {}", uuid, e.getMessage());
                }
            }
        }

        // Defaults only go onto this in-memory copy; they are not written back here.
        container.applyDefaults();
        return container;
    }

    /**
     * Reads the player's existing {@code <uuid>.dat} root NBT, replaces only our
     * {@link PlayerDataContainer#NBT_KEY} entry, then writes it back.
     *
     * <b>Refuses (returns {@code false}, logs an error) if no {@code <uuid>.dat}
     * exists yet — a brand-new player.dat is never created.</b>
     * An unreadable existing file is treated the same way.
     *
     * Defaults are not applied here; the container is written exactly as given.
     */
    public static boolean save(MinecraftServer server, UUID uuid, PlayerDataContainer container) {
        Path file = playerDataFile(server, uuid);

        synchronized (IO_LOCK) {
            if (!Files.exists(file)) {
                CustomPlayerData.LOGGER.error(
                        "[CustomPlayerData] Refusing to write offline data for {}: no existing player.dat (player never joined).",
                        uuid);
                return false;
            }

            try {
                class_2487 root = class_2507.method_30613(file, class_2505.method_53898());
                if (root == null) {
                    CustomPlayerData.LOGGER.error(
                            "[CustomPlayerData] Refusing to write offline data for {}: existing player.dat is unreadable.",
                            uuid);
                    return false;
                }

                root.method_10566(PlayerDataContainer.NBT_KEY, container.toNbt());

                // Temp file lives in the same directory so replacing the original stays on the
                // same filesystem.
                Path temp = Files.createTempFile(file.getParent(), uuid.toString() + "-", ".dat");
                class_2507.method_30614(root, temp);

                Path backup = file.getParent().resolve(uuid.toString() + ".dat_old");
                class_156.method_30626(file, temp, backup);
                return true;
            } catch (IOException e) {
                CustomPlayerData.LOGGER.error(
                        "[CustomPlayerData] Failed to write offline player data for {}: {}", uuid, e.getMessage());
                return false;
            }
        }
    }
}
