/*
 * Gives each server player a container of custom data that is created lazily and kept in step with
 * the player's saved data. The write hook stores the container's NBT under its key after the
 * vanilla fields are written. The read hook rebuilds the container from that key. The copy hook
 * rebuilds it from the old player's container. A flag records that defaults were applied, so the
 * getter applies them at most once, while the read and copy hooks apply them directly and set the
 * flag.
 */
package fr.torrovio.mixin;

import fr.torrovio.CustomPlayerData;
import fr.torrovio.data.IPlayerDataHolder;
import fr.torrovio.data.PlayerDataContainer;

import net.minecraft.class_2487;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects custom player data storage into Minecraft's player NBT lifecycle.
 *
 * Hooks into:
 * - writeCustomDataToNbt (method_5652): saves container to player NBT
 * - readCustomDataFromNbt (method_5749): loads container from player NBT
 * - copyFrom (method_14203): copies data onto the new player instance
 */
@Mixin(class_3222.class)
public abstract class ServerPlayerEntityMixin implements IPlayerDataHolder {

    /**
     * Null until first needed; every path reaches it through ensureContainer or replaces it
     * outright.
     */
    @Unique
    private PlayerDataContainer customPlayerData$container;

    /**
     * setContainer leaves this unchanged, so a container swapped in after the flag is set never
     * gets defaults from the getter.
     */
    @Unique
    private boolean customPlayerData$defaultsApplied = false;

    /**
     * Creates an empty container without applying defaults, so a save before any getter call
     * writes only what was actually set.
     */
    @Unique
    private PlayerDataContainer customPlayerData$ensureContainer() {
        if (customPlayerData$container == null) {
            customPlayerData$container = new PlayerDataContainer();
        }
        return customPlayerData$container;
    }

    @Override
    public PlayerDataContainer customPlayerData$getContainer() {
        PlayerDataContainer container = customPlayerData$ensureContainer();
        // The flag is set before the call, so if applyDefaults throws, later getter calls do not
        // retry it.
        if (!customPlayerData$defaultsApplied) {
            customPlayerData$defaultsApplied = true;
            container.applyDefaults();
        }
        return container;
    }

    @Override
    public void customPlayerData$setContainer(PlayerDataContainer container) {
        // Replaces the reference as given, with no copy and no change to the defaults flag.
        customPlayerData$container = container;
    }

    // ── writeCustomDataToNbt ──────────────────────────────────────────────────

    @Inject(method = "method_5652", at = @At("TAIL"))
    private void customPlayerData$writeNbt(class_2487 nbt, CallbackInfo ci) {
        // Throwable is caught and only logged, so a failing container cannot abort the vanilla
        // save.
        try {
            PlayerDataContainer container = customPlayerData$ensureContainer();
            class_2487 data = container.toNbt();
            nbt.method_10566(PlayerDataContainer.NBT_KEY, data);
            CustomPlayerData.LOGGER.debug("[CustomPlayerData] writeNbt: saved {} variable(s) -> {}", container.getAll().size(), data);
        } catch (Throwable t) {
            CustomPlayerData.LOGGER.error("[CustomPlayerData] writeNbt failed", t);
        }
    }

    // ── readCustomDataFromNbt ─────────────────────────────────────────────────

    @Inject(method = "method_5749", at = @At("TAIL"))
    private void customPlayerData$readNbt(class_2487 nbt, CallbackInfo ci) {
        try {
            PlayerDataContainer container = customPlayerData$ensureContainer();
            // 10 = compound tag type
            if (nbt.method_10573(PlayerDataContainer.NBT_KEY, 10)) {
                // A key holding a non-compound tag is skipped here and handled like a missing key.
                class_2487 data = nbt.method_10562(PlayerDataContainer.NBT_KEY);
                container.fromNbt(data);
                CustomPlayerData.LOGGER.debug("[CustomPlayerData] readNbt: loaded {} key(s) from NBT", data.method_10541().size());
            } else {
                CustomPlayerData.LOGGER.debug("[CustomPlayerData] readNbt: no '{}' key in player NBT (first join?)", PlayerDataContainer.NBT_KEY);
            }
            // Apply defaults after loading (so existing values are not overwritten)
            container.applyDefaults();
            // Marks defaults as done so the first getter call after loading does not apply them
            // again.
            customPlayerData$defaultsApplied = true;
        } catch (Throwable t) {
            CustomPlayerData.LOGGER.error("[CustomPlayerData] readNbt failed", t);
        }
    }

    // ── copyFrom ──────────────────────────────────────────────────────────────

    @Inject(method = "method_14203", at = @At("TAIL"))
    private void customPlayerData$copyFrom(class_3222 oldPlayer, boolean alive, CallbackInfo ci) {
        // Deep-copy via NBT so mutations on one player don't affect the other
        PlayerDataContainer oldContainer = ((IPlayerDataHolder) oldPlayer).customPlayerData$getContainer();
        class_2487 nbt = oldContainer.toNbt();
        // Any container already on this instance is discarded instead of merged.
        customPlayerData$container = new PlayerDataContainer();
        customPlayerData$container.fromNbt(nbt);
        customPlayerData$container.applyDefaults();
        customPlayerData$defaultsApplied = true;
        // Mark dirty so the copied data gets persisted.
        customPlayerData$container.markDirty();
    }

}
