package fr.torrovio.data;

/**
 * Provides direct access to a player's {@link PlayerDataContainer}.
 */
public interface IPlayerDataHolder {
    /** Returns the container for this player. */
    PlayerDataContainer customPlayerData$getContainer();

    /** Replaces the container. */
    void customPlayerData$setContainer(PlayerDataContainer container);
}
