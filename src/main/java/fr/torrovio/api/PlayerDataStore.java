/*
 * Gives static read and write access to schema-declared player variables, keyed either by a
 * class_3222 player or by a UUID. Player overloads work on the container reached through
 * IPlayerDataHolder, and setData checks the value against SchemaManager before storing it and
 * calling PlayerDataNetworking.syncVariable. UUID overloads look the player up through the running
 * server and otherwise go through OfflinePlayerDataIO load, set and save. Each typed getter has a
 * strict form that throws ClassCastException and a lenient form that returns a caller-supplied
 * default.
 */
package fr.torrovio.api;

import fr.torrovio.CustomPlayerData;
import fr.torrovio.data.IPlayerDataHolder;
import fr.torrovio.data.OfflinePlayerDataIO;
import fr.torrovio.data.PlayerDataContainer;
import fr.torrovio.data.PlayerDataFlusher;
import fr.torrovio.network.PlayerDataNetworking;
import fr.torrovio.schema.SchemaManager;
import fr.torrovio.schema.VariableDefinition;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Public API for reading/writing persistent player data declared in the schema.
 * <p>
 * Two families of overloads are provided:
 * <ul>
 *   <li>Player-entity-based methods — for online players. Setting a value
 *       syncs it to the client.</li>
 *   <li>{@link UUID}-based methods — for online or offline players. When the UUID
 *       matches a logged-in player, behaves like the entity overloads. When the
 *       player is offline, data is loaded from and saved to offline storage.</li>
 * </ul>
 */
public final class PlayerDataStore {

    /**
     * The private constructor stops instantiation, so every member is used statically.
     */
    private PlayerDataStore() {}

    // -----------------------------------------------------------------------
    // Player entity overloads (online player)
    // -----------------------------------------------------------------------

    /** @return the value of {@code variable}, or {@code null}. Use the typed getters below for primitives. */
    public static Object getData(class_3222 player, String variable) {
        // Every player-based read and write goes through getContainer, so the player must
        // implement IPlayerDataHolder.
        PlayerDataContainer container = getContainer(player);
        return container.get(variable);
    }

    /**
     * Sets {@code variable} on the given online player and synchronizes it to the client.
     *
     * @throws IllegalArgumentException if the variable is unknown, the value type mismatches,
     *                                  or null is rejected by the schema.
     */
    public static void setData(class_3222 player, String variable, Object value) {
        // Validation runs before the container is touched, so a rejected value leaves both the
        // stored data and the client unchanged.
        validateForSet(variable, value);

        PlayerDataContainer container = getContainer(player);
        container.set(variable, value);
        // Syncing comes after the set, so the client is sent the value that was just stored.
        PlayerDataNetworking.syncVariable(player, variable);
    }

    /** Typed getter — returns the int value for {@code variable}. */
    public static int getInt(class_3222 player, String variable) {
        Object val = getData(player, variable);
        // A null or missing value fails this check too and falls through to the throw, so this
        // getter never returns a default.
        if (val instanceof Integer i) return i;
        // The message names the actual runtime class, or null, to show what was found instead of
        // an Integer.
        throw new ClassCastException("Variable '" + variable + "' is not an int (got "
                + (val == null ? "null" : val.getClass().getSimpleName()) + ")");
    }

    /** Typed getter — returns the float value for {@code variable}. */
    public static float getFloat(class_3222 player, String variable) {
        Object val = getData(player, variable);
        if (val instanceof Float f) return f;
        throw new ClassCastException("Variable '" + variable + "' is not a float (got "
                + (val == null ? "null" : val.getClass().getSimpleName()) + ")");
    }

    /** Typed getter — returns the double value for {@code variable}. */
    public static double getDouble(class_3222 player, String variable) {
        Object val = getData(player, variable);
        if (val instanceof Double d) return d;
        throw new ClassCastException("Variable '" + variable + "' is not a double (got "
                + (val == null ? "null" : val.getClass().getSimpleName()) + ")");
    }

    /** Typed getter — returns the String value for {@code variable}. */
    public static String getString(class_3222 player, String variable) {
        Object val = getData(player, variable);
        // Unlike the numeric getters, a null value is returned as null instead of throwing, since
        // String is a reference type.
        if (val == null) return null;
        if (val instanceof String s) return s;
        throw new ClassCastException("Variable '" + variable + "' is not a String");
    }

    /** Typed getter — returns the boolean value for {@code variable}. */
    public static boolean getBoolean(class_3222 player, String variable) {
        Object val = getData(player, variable);
        // A null value throws here as well, because a primitive boolean has no null to return.
        if (val instanceof Boolean b) return b;
        throw new ClassCastException("Variable '" + variable + "' is not a boolean");
    }

    /** Typed getter for a custom variable. */
    public static <T extends ICustomDataType> T getCustom(class_3222 player, String variable, Class<T> clazz) {
        Object val = getData(player, variable);
        // Null comes back as null, and only a non-null value of another class throws.
        if (val == null) return null;
        // isInstance also accepts subclasses or implementers of clazz, and the cast then gives
        // back the value typed as T.
        if (clazz.isInstance(val)) return clazz.cast(val);
        throw new ClassCastException("Variable '" + variable + "' is not of type " + clazz.getSimpleName());
    }

    /** Typed getter — returns the List value for {@code variable}. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(class_3222 player, String variable) {
        Object val = getData(player, variable);
        if (val == null) return null;
        // The cast is unchecked, so element types are not verified; a wrong element type shows up
        // only when the caller reads an element.
        if (val instanceof List<?> list) return (List<T>) list;
        throw new ClassCastException("Variable '" + variable + "' is not a List");
    }

    // Safe int getter — returns defaultValue if the stored value is not an int
    public static int getInt(class_3222 player, String variable, int defaultValue) {
        Object val = getData(player, variable);
        // A null, missing or wrongly typed value all give defaultValue, so this overload never
        // throws for type reasons.
        if (val instanceof Integer i) return i;
        return defaultValue;
    }

    // Safe float getter — returns defaultValue if the stored value is not a float
    public static float getFloat(class_3222 player, String variable, float defaultValue) {
        Object val = getData(player, variable);
        if (val instanceof Float f) return f;
        return defaultValue;
    }

    // Safe double getter — returns defaultValue if the stored value is not a double
    public static double getDouble(class_3222 player, String variable, double defaultValue) {
        Object val = getData(player, variable);
        if (val instanceof Double d) return d;
        return defaultValue;
    }

    // Safe String getter — returns defaultValue if the stored value is not a String
    public static String getString(class_3222 player, String variable, String defaultValue) {
        Object val = getData(player, variable);
        // A stored null gives defaultValue here, not null, which differs from the strict
        // getString.
        if (val == null) return defaultValue;
        if (val instanceof String s) return s;
        return defaultValue;
    }

    // Safe boolean getter — returns defaultValue if the stored value is not a boolean
    public static boolean getBoolean(class_3222 player, String variable, boolean defaultValue) {
        Object val = getData(player, variable);
        if (val instanceof Boolean b) return b;
        return defaultValue;
    }

    // Safe custom type getter — returns defaultValue if the stored value is not the expected type
    public static <T extends ICustomDataType> T getCustom(class_3222 player, String variable, Class<T> clazz, T defaultValue) {
        Object val = getData(player, variable);
        // A stored null gives defaultValue, and so does a value that is not an instance of clazz.
        if (val == null) return defaultValue;
        if (clazz.isInstance(val)) return clazz.cast(val);
        return defaultValue;
    }

    // Safe List getter — returns defaultValue if the stored value is not a List
    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(class_3222 player, String variable, List<T> defaultValue) {
        Object val = getData(player, variable);
        if (val == null) return defaultValue;
        if (val instanceof List<?> list) return (List<T>) list;
        return defaultValue;
    }

    // -------------------------------------------------------------------------
    // UUID -- works online or offline
    // -------------------------------------------------------------------------

    public static Object getData(UUID uuid, String variable) {
        // When a server is running and the UUID resolves to an online player, the read uses the
        // live container, so unsaved in-memory changes are visible.
        class_3222 online = onlinePlayer(uuid);
        if (online != null) return getData(online, variable);

        // When the UUID is not online, each call loads a container through OfflinePlayerDataIO;
        // nothing is cached here, so each offline typed getter does its own load.
        PlayerDataContainer container = OfflinePlayerDataIO.load(requireServer(), uuid);
        return container.get(variable);
    }

    /**
     * Online players take the entity path, which validates and syncs; offline players are
     * validated, loaded, updated and saved in one call.
     */
    public static void setData(UUID uuid, String variable, Object value) {
        class_3222 online = onlinePlayer(uuid);
        if (online != null) {
            setData(online, variable, value);
            return;
        }

        // Validation comes before requireServer, so an unknown variable or bad value is reported
        // as IllegalArgumentException even when no server is running.
        validateForSet(variable, value);
        MinecraftServer server = requireServer();
        PlayerDataContainer container = OfflinePlayerDataIO.load(server, uuid);
        container.set(variable, value);
        // A false result from save becomes an IllegalStateException, so callers cannot silently
        // lose an offline write.
        if (!OfflinePlayerDataIO.save(server, uuid, container)) {
            throw new IllegalStateException("Offline player data for " + uuid + " was not saved");
        }
    }

    // Typed getters
    public static int getInt(UUID uuid, String variable) {
        // The UUID getters mirror the player getters exactly, differing only in using the UUID
        // form of getData, so an offline player's value comes from storage.
        Object val = getData(uuid, variable);
        if (val instanceof Integer i) return i;
        throw new ClassCastException("Variable '" + variable + "' is not an int (got "
                + (val == null ? "null" : val.getClass().getSimpleName()) + ")");
    }

    public static float getFloat(UUID uuid, String variable) {
        // For example, an offline player whose stored value is an Integer makes this throw,
        // because Float and Integer are not interchangeable here.
        Object val = getData(uuid, variable);
        if (val instanceof Float f) return f;
        throw new ClassCastException("Variable '" + variable + "' is not a float (got "
                + (val == null ? "null" : val.getClass().getSimpleName()) + ")");
    }

    public static double getDouble(UUID uuid, String variable) {
        Object val = getData(uuid, variable);
        if (val instanceof Double d) return d;
        throw new ClassCastException("Variable '" + variable + "' is not a double (got "
                + (val == null ? "null" : val.getClass().getSimpleName()) + ")");
    }

    public static String getString(UUID uuid, String variable) {
        // As in the player version, a null value returns null while a non-String throws.
        Object val = getData(uuid, variable);
        if (val == null) return null;
        if (val instanceof String s) return s;
        throw new ClassCastException("Variable '" + variable + "' is not a String");
    }

    public static boolean getBoolean(UUID uuid, String variable) {
        // A missing value throws, since null is not a Boolean.
        Object val = getData(uuid, variable);
        if (val instanceof Boolean b) return b;
        throw new ClassCastException("Variable '" + variable + "' is not a boolean");
    }

    public static <T extends ICustomDataType> T getCustom(UUID uuid, String variable, Class<T> clazz) {
        // Returns null for a null value and throws only for a non-null value of another class.
        Object val = getData(uuid, variable);
        if (val == null) return null;
        if (clazz.isInstance(val)) return clazz.cast(val);
        throw new ClassCastException("Variable '" + variable + "' is not of type " + clazz.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(UUID uuid, String variable) {
        // Unchecked cast: the List is returned as is, and its elements are not checked.
        Object val = getData(uuid, variable);
        if (val == null) return null;
        if (val instanceof List<?> list) return (List<T>) list;
        throw new ClassCastException("Variable '" + variable + "' is not a List");
    }

    // Safe getters — return defaultValue on type mismatch
    public static int getInt(UUID uuid, String variable, int defaultValue) {
        // These lenient UUID getters return defaultValue for a null, missing or wrongly typed
        // value and never throw for type reasons.
        Object val = getData(uuid, variable);
        if (val instanceof Integer i) return i;
        return defaultValue;
    }

    public static float getFloat(UUID uuid, String variable, float defaultValue) {
        Object val = getData(uuid, variable);
        if (val instanceof Float f) return f;
        return defaultValue;
    }

    public static double getDouble(UUID uuid, String variable, double defaultValue) {
        Object val = getData(uuid, variable);
        if (val instanceof Double d) return d;
        return defaultValue;
    }

    public static String getString(UUID uuid, String variable, String defaultValue) {
        // Null and non-String values both give defaultValue.
        Object val = getData(uuid, variable);
        if (val == null) return defaultValue;
        if (val instanceof String s) return s;
        return defaultValue;
    }

    public static boolean getBoolean(UUID uuid, String variable, boolean defaultValue) {
        Object val = getData(uuid, variable);
        if (val instanceof Boolean b) return b;
        return defaultValue;
    }

    public static <T extends ICustomDataType> T getCustom(UUID uuid, String variable, Class<T> clazz, T defaultValue) {
        // Gives defaultValue for null or for a value that is not an instance of clazz.
        Object val = getData(uuid, variable);
        if (val == null) return defaultValue;
        if (clazz.isInstance(val)) return clazz.cast(val);
        return defaultValue;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(UUID uuid, String variable, List<T> defaultValue) {
        // Gives defaultValue for null or for a value that is not a List.
        Object val = getData(uuid, variable);
        if (val == null) return defaultValue;
        if (val instanceof List<?> list) return (List<T>) list;
        return defaultValue;
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    public static boolean isOnline(UUID uuid) {
        // Returns false when no server is running, since onlinePlayer gives null in that case.
        return onlinePlayer(uuid) != null;
    }

    public static void markDirty(class_3222 player) {
        // Delegates to the container's markDirty; no validation or syncing happens here.
        getContainer(player).markDirty();
    }

    public static boolean flush(class_3222 player) {
        // Returns whatever PlayerDataFlusher.flush reports for this player.
        return PlayerDataFlusher.flush(player);
    }

    // -------------------------------------------------------------------------
    // Private
    // -------------------------------------------------------------------------

    private static PlayerDataContainer getContainer(class_3222 player) {
        // The cast throws ClassCastException if the player object does not implement
        // IPlayerDataHolder.
        return ((IPlayerDataHolder) player).customPlayerData$getContainer();
    }

    private static class_3222 onlinePlayer(UUID uuid) {
        // A missing server is treated as the player being offline rather than as an error, so
        // getData and setData then move on to offline handling.
        MinecraftServer server = CustomPlayerData.getServer();
        if (server == null) return null;
        // Looks the UUID up through the server's method_3760 result; a null result means no online
        // match, and the caller then uses offline storage.
        return server.method_3760().method_14602(uuid);
    }

    private static MinecraftServer requireServer() {
        MinecraftServer server = CustomPlayerData.getServer();
        // Offline access cannot proceed without a server, so this fails fast with
        // IllegalStateException instead of handing null to OfflinePlayerDataIO.
        if (server == null) {
            throw new IllegalStateException(
                    "Server is not available; UUID-based player data access requires a running server.");
        }
        return server;
    }

    private static VariableDefinition validateForSet(String variable, Object value) {
        // The schema decides whether a variable exists; a name missing from SchemaManager is
        // rejected before any null or type checks.
        VariableDefinition def = SchemaManager.getDefinition(variable);
        if (def == null) throw new IllegalArgumentException("Unknown variable: " + variable);

        // Null is accepted only for variables marked nullable; with a nullable definition, null
        // skips the type checks below entirely.
        if (value == null && !def.isNullable()) {
            throw new IllegalArgumentException("Variable '" + variable + "' cannot be null (null=false)");
        }

        if (value != null) {
            validateValue(variable, value, def);
        }

        // Gives back the resolved definition.
        return def;
    }

    private static void validateValue(String variable, Object value, VariableDefinition def) {
        // For array variables only the List shape is checked here; the element types inside the
        // List are not inspected by this method.
        if (def.isArray()) {
            if (!(value instanceof List)) {
                throw new IllegalArgumentException("Variable '" + variable + "' expects an array/List");
            }
            return;
        }

        String type = def.getType();
        // Matching is case-insensitive, so a schema type of "INT" or "Int" is handled the same as
        // "int".
        switch (type.toLowerCase()) {
            case "int" -> {
                if (!(value instanceof Integer intVal)) {
                    throw new IllegalArgumentException("Variable '" + variable + "' expects int, got "
                            + value.getClass().getSimpleName());
                }
                // Bounds are inclusive and optional: with min 0 and max 10, a value of 10 passes,
                // 11 fails the maximum check, and -1 fails the minimum check.
                if (def.getMinValue() != null && intVal < def.getMinValue().intValue()) {
                    throw new IllegalArgumentException("Variable '" + variable + "': value " + intVal
                            + " is below minimum " + def.getMinValue());
                }
                if (def.getMaxValue() != null && intVal > def.getMaxValue().intValue()) {
                    throw new IllegalArgumentException("Variable '" + variable + "': value " + intVal
                            + " is above maximum " + def.getMaxValue());
                }
            }
            case "float" -> {
                // Only an exact Float passes, so a Double or Integer is rejected even when its
                // number would fit; no min or max is applied to floats.
                if (!(value instanceof Float)) {
                    throw new IllegalArgumentException("Variable '" + variable + "' expects float, got "
                            + value.getClass().getSimpleName());
                }
            }
            case "double" -> {
                // Only a Double passes, so a Float value for a double variable is rejected.
                if (!(value instanceof Double)) {
                    throw new IllegalArgumentException("Variable '" + variable + "' expects double, got "
                            + value.getClass().getSimpleName());
                }
            }
            case "string" -> {
                if (!(value instanceof String)) {
                    throw new IllegalArgumentException("Variable '" + variable + "' expects String, got "
                            + value.getClass().getSimpleName());
                }
            }
            case "boolean" -> {
                if (!(value instanceof Boolean)) {
                    throw new IllegalArgumentException("Variable '" + variable + "' expects boolean, got "
                            + value.getClass().getSimpleName());
                }
            }
            default -> {
                // The original, not lowercased, type name goes to TypeRegistry; a registered
                // custom type needs an ICustomDataType value, while a type name that is neither
                // built-in nor registered accepts any value.
                if (TypeRegistry.isCustomType(type) && !(value instanceof ICustomDataType)) {
                    throw new IllegalArgumentException("Variable '" + variable + "' expects a custom type (" + type + ")");
                }
            }
        }
    }
}
