// Stand-in for Minecraft 1.21.1's PlayerManager (intermediary class_3324): the online players, their join (the
// save file read back), leave, respawn, and the save of <world>/playerdata/<uuid>.dat.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    /** The profile an offline-mode server gives to a name. */
    public static GameProfile offlineProfile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /** getPlayer(UUID) */
    public class_3222 method_14602(UUID uuid) {
        return players.stream().filter(p -> p.method_5667().equals(uuid)).findFirst().orElse(null);
    }

    /** getPlayer(name) */
    public class_3222 method_14566(String name) {
        return players.stream().filter(p -> p.method_7334().getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** getPlayerList */
    public List<class_3222> method_14571() {
        return players;
    }

    private Path playerDataDir() {
        return server.method_27050(class_5218.field_24182);
    }

    /** Connects a player: reads the save file into the new entity, adds it, fires the join event. */
    public class_3222 join(String name) throws IOException {
        class_3222 player = new class_3222(server, server.overworld, offlineProfile(name));
        Path file = playerDataDir().resolve(player.method_5667() + ".dat");
        if (Files.exists(file)) player.method_5749(class_2507.method_30613(file, class_2505.method_53898()));
        players.add(player);
        if (ServerPlayNetworking.localPlayer == null) ServerPlayNetworking.localPlayer = player;
        ServerPlayConnectionEvents.JOIN.fire(listener -> listener.onPlayReady(
                new class_3244(player), payload -> ServerPlayNetworking.send(player, payload), server));
        return player;
    }

    /** Disconnects a player, saving it first. */
    public void leave(class_3222 player) {
        method_14577(player);
        players.remove(player);
        if (ServerPlayNetworking.localPlayer == player) ServerPlayNetworking.localPlayer = null;
    }

    /** The player dies and respawns as a new entity that copies the old one. */
    public class_3222 respawn(class_3222 oldPlayer) {
        oldPlayer.method_6033(0);
        class_3222 player = new class_3222(server, server.overworld, oldPlayer.method_7334());
        player.method_14203(oldPlayer, false);
        players.set(players.indexOf(oldPlayer), player);
        if (ServerPlayNetworking.localPlayer == oldPlayer) ServerPlayNetworking.localPlayer = player;
        ServerPlayerEvents.AFTER_RESPAWN.fire(listener -> listener.afterRespawn(oldPlayer, player, false));
        return player;
    }

    /** savePlayerData: the player's NBT to a temporary file that then replaces <uuid>.dat (kept as .dat_old). */
    protected void method_14577(class_3222 player) {
        class_2487 nbt = new class_2487();
        player.method_5652(nbt);
        try {
            Path dir = Files.createDirectories(playerDataDir());
            Path temp = Files.createTempFile(dir, player.method_5667() + "-", ".dat");
            class_2507.method_30614(nbt, temp);
            class_156.method_30626(dir.resolve(player.method_5667() + ".dat"), temp,
                    dir.resolve(player.method_5667() + ".dat_old"));
        } catch (IOException e) {
            System.err.println("Failed to save player data for " + player.method_7334().getName() + ": " + e);
        }
    }
}
