package fr.torrovio.life;

import fr.torrovio.api.PlayerDataStore;
import fr.torrovio.schema.SchemaManager;
import fr.torrovio.schema.VariableDefinition;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.class_1324;
import net.minecraft.class_3222;
import net.minecraft.class_5134;

/**
 * Max-health system built entirely on top of custom player data.
 *
 * <p>The per-player maximum health is an ordinary schema variable, so persistence and validation
 * work through the normal schema machinery. This class only wires that variable to the real
 * max-health attribute and keeps the two in sync.
 */
public final class LifeModifier {

    /** The custom-data variable that stores a player's maximum health. */
    public static final String VARIABLE = "life_modifier";
    /** Vanilla default max health (10 hearts) — used for new players and resets. */
    public static final int DEFAULT_MAX_HEALTH = 20;
    /** Lower bound — a player must always have at least half a heart to max out. */
    public static final int MIN_MAX_HEALTH = 1;
    /** Upper bound. */
    public static final int MAX_MAX_HEALTH = 1000;

    private LifeModifier() {}

    /** Declares the variable and wires the respawn / dimension-change sync. Safe to call once. */
    public static void register() {
        SchemaManager.registerVariable(VariableDefinition.builder(VARIABLE, "int")
                .defaultValue(DEFAULT_MAX_HEALTH)
                .minValue(MIN_MAX_HEALTH)
                .maxValue(MAX_MAX_HEALTH)
                .build());

        // Re-apply the custom maximum on the respawned player; heal to it unless the player
        // was still alive.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> apply(newPlayer, !alive));

        // Re-apply after changing world. No heal: current health is only clamped to the maximum.
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((player, origin, destination) -> apply(player, false));
    }

    /** Returns the player's stored maximum health, or {@link #DEFAULT_MAX_HEALTH} if unset. */
    public static int get(class_3222 player) {
        return PlayerDataStore.getInt(player, VARIABLE, DEFAULT_MAX_HEALTH);
    }

    /**
     * Stores {@code amount} as the player's maximum health and applies it immediately (also syncing
     * the current health, so a lower maximum can't leave you clamped above it).
     */
    public static void set(class_3222 player, int amount) {
        PlayerDataStore.setData(player, VARIABLE, amount);
        apply(player, true);
    }

    /** Restores the default {@link #DEFAULT_MAX_HEALTH} maximum health and applies it immediately. */
    public static void reset(class_3222 player) {
        set(player, DEFAULT_MAX_HEALTH);
    }

    /**
     * Pushes the stored maximum health onto the player's max-health attribute base value and clamps
     * (or restores) the current health to it.
     *
     * @param matchHealthToMax when {@code true}, sets current health to the new maximum (used when the
     *                         maximum changes or on respawn); when {@code false}, only clamps current
     *                         health down to the maximum (used on dimension travel, to keep the player's HP).
     */
    public static void apply(class_3222 player, boolean matchHealthToMax) {
        class_1324 attribute = player.method_5996(class_5134.field_23716);
        if (attribute == null) {
            return;
        }
        int maxHealth = get(player);
        if (attribute.method_6201() != maxHealth) {
            attribute.method_6192(maxHealth);
        }
        float max = player.method_6063();
        if (matchHealthToMax || player.method_6032() > max) {
            player.method_6033(max);
        }
    }
}
