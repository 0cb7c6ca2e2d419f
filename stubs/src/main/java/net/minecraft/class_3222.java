// Stand-in for Minecraft 1.21.1's ServerPlayerEntity (intermediary class_3222): declares the methods the mod's
// mixin injects into (save and load of the player's NBT, copy onto the respawned player).
package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
    }

    /** getServer */
    public MinecraftServer method_5682() {
        return server;
    }

    /** writeCustomDataToNbt */
    public void method_5652(class_2487 nbt) {
        // Vanilla keeps max health in the attributes list, not under MaxHealth.
        nbt.method_10549("MaxHealth", maxHealth.method_6201());
        nbt.method_10548("Health", method_6032());
    }

    /** readCustomDataFromNbt: the maximum first, so the health is kept below the loaded maximum. */
    public void method_5749(class_2487 nbt) {
        if (nbt.method_10573("Health", 99)) {
            maxHealth.method_6192(nbt.method_10574("MaxHealth"));
            method_6033(nbt.method_10583("Health"));
        }
    }

    /** copyFrom: a player who comes back alive keeps the maximum and health; a dead one starts afresh. */
    public void method_14203(class_3222 oldPlayer, boolean alive) {
        if (alive) {
            maxHealth.method_6192(oldPlayer.maxHealth.method_6201());
            method_6033(oldPlayer.method_6032());
        }
    }
}
