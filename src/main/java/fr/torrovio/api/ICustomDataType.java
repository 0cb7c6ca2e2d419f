package fr.torrovio.api;

import net.minecraft.class_2487;

/**
 * Implement this for custom variable types.
 * Values of this type are sent as an NBT compound — make sure
 * every field you want preserved is written in {@link #writeNbt} and read
 * back in {@link #readNbt}.
 */
public interface ICustomDataType {

    /** Serializes this instance into {@code nbt}. */
    void writeNbt(class_2487 nbt);

    /** Restores this instance from {@code nbt}. */
    void readNbt(class_2487 nbt);
}
