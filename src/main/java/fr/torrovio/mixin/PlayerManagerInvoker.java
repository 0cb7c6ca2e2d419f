package fr.torrovio.mixin;

import net.minecraft.class_3222;
import net.minecraft.class_3324;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes {@code PlayerManager}'s private player-save method so a player can be saved directly.
 */
@Mixin(class_3324.class)
public interface PlayerManagerInvoker {

    @Invoker("method_14577")
    void customPlayerData$savePlayerData(class_3222 player);
}
