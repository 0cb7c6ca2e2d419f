package fr.torrovio;

import fr.torrovio.api.ICustomDataType;
import fr.torrovio.network.SetPlayerDataPayload;
import fr.torrovio.network.SyncPlayerDataPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2479;
import net.minecraft.class_2487;
import net.minecraft.class_2489;
import net.minecraft.class_2494;
import net.minecraft.class_2495;
import net.minecraft.class_2497;
import net.minecraft.class_2499;
import net.minecraft.class_2501;
import net.minecraft.class_2519;
import net.minecraft.class_2520;

/**
 * Client-side cache of the variables last sent by the server, plus a way to ask the server to
 * change one. Entries are only added or overwritten by sync payloads. A key missing from a payload
 * keeps its old value until clearCache() is called.
 */
public class CustomPlayerDataClient implements ClientModInitializer {

    /**
     * The map is keyed by variable name. Through the getters, a key mapped to null reads the same
     * as a missing key.
     */
    private static final Map<String, Object> clientData = new HashMap<>();

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(
                SyncPlayerDataPayload.ID,
                (SyncPlayerDataPayload payload, ClientPlayNetworking.Context context) -> {
                    class_2487 nbt = payload.data();
                    // Every write to the cache is queued through the client's execute, so the
                    // updates run in order with other work on that thread.
                    context.client().execute(() -> {
                        // Only the keys in this payload are written, and other cached variables
                        // keep their previous values.
                        for (String key : nbt.method_10541()) {
                            // Check marker FIRST: null entries are stored as compound {_null: true}.
                            class_2487 nested = null;
                            if (nbt.method_10573(key, 10)) { // 10 = compound
                                nested = nbt.method_10562(key);
                                // Both presence and a true value are required. A compound whose
                                // _null is false or absent is cached as a compound further down. A
                                // custom type that writes _null=true is read back as null.
                                if (nested.method_10545("_null") && nested.method_10577("_null")) {
                                    clientData.put(key, null);
                                    continue;
                                }
                            }

                            // raw is used only by the array-like types, and scalars are read again
                            // by key.
                            class_2520 raw = nbt.method_10580(key);
                            byte type = nbt.method_10540(key);
                            switch (type) {
                                case 1 -> clientData.put(key, nbt.method_10577(key));
                                case 3 -> clientData.put(key, nbt.method_10550(key));
                                case 5 -> clientData.put(key, nbt.method_10583(key));
                                case 6 -> clientData.put(key, nbt.method_10574(key));
                                case 8 -> clientData.put(key, nbt.method_10558(key));
                                // nested is non-null here because the same type test passed above.
                                // Custom types are cached as the raw compound, not as
                                // ICustomDataType instances.
                                case 10 -> clientData.put(key, nested);
                                // All four go through decodeArray, so each is cached as a List,
                                // never as a Java array.
                                case 7, 9, 11, 12 -> clientData.put(key, decodeArray(raw));
                                // Any other tag type is stored as null, so the key exists but
                                // reads the same as an explicit null.
                                default -> clientData.put(key, null);
                            }
                        }
                    });
                }
        );

        CustomPlayerData.LOGGER.info("[CustomPlayerData] Client networking initialized.");
    }

    // Decodes any indexed (array-like) NBT element back to a Java List.
    private static List<Object> decodeArray(class_2520 element) {
        // A null element yields an empty list rather than null, and element order is preserved.
        List<Object> result = new ArrayList<>();
        if (element == null) return result;

        if (element instanceof class_2495 intArray) {
            for (int v : intArray.method_10588()) result.add(v);
        } else if (element instanceof class_2501 longArray) {
            for (long v : longArray.method_10615()) result.add(v);
        } else if (element instanceof class_2479 byteArray) {
            for (byte v : byteArray.method_10521()) result.add(v);
        } else if (element instanceof class_2499 list) {
            for (int i = 0; i < list.size(); i++) {
                class_2520 el = list.method_10534(i);
                // Element types not listed here are dropped, so the result can be shorter than the
                // list that was sent.
                switch (el.method_10711()) {
                    case 3 -> result.add(list.method_10600(i));
                    case 5 -> result.add(list.method_10604(i));
                    case 6 -> result.add(list.method_10611(i));
                    case 8 -> result.add(list.method_10608(i));
                    case 10 -> {
                        class_2487 compound = list.method_10602(i);
                        // This undoes the boolean wrapping done in encodeList. Any compound
                        // element holding a "value" entry of tag type 1 is unwrapped, including a
                        // custom type that happens to write one.
                        if (compound.method_10573("value", 1)) { // boolean wrapper
                            result.add(compound.method_10577("value"));
                        } else {
                            result.add(compound); // custom type compound
                        }
                    }
                    default -> {
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the cached value for {@code variable} as reported by the server, or {@code null}.
     * The value's Java type mirrors the server-side value ({@code Integer}, {@code Float},
     * {@code Double}, {@code String}, {@code Boolean}, {@code List<Object>}, {@code class_2487}).
     */
    public static Object getClientData(String variable) {
        return clientData.get(variable);
    }

    /** @return cached int value, or {@code 0} if absent / not an int. */
    public static int getClientInt(String variable) {
        // Only an exact Integer matches, with no conversion from other numeric types. A stored
        // null gives 0, just like a missing key.
        Object val = clientData.get(variable);
        if (val instanceof Integer i) return i;
        return 0;
    }

    /** @return cached int value, or {@code defaultValue} if absent / not an int. */
    public static int getClientInt(String variable, int defaultValue) {
        Object val = clientData.get(variable);
        if (val instanceof Integer i) return i;
        return defaultValue;
    }

    /** @return cached float value, or {@code 0} if absent / not a float. */
    public static float getClientFloat(String variable) {
        // A Double sent by the server gives 0f here, because there is no conversion between
        // numeric types.
        Object val = clientData.get(variable);
        if (val instanceof Float f) return f;
        return 0f;
    }

    /** @return cached float value, or {@code defaultValue} if absent / not a float. */
    public static float getClientFloat(String variable, float defaultValue) {
        Object val = clientData.get(variable);
        if (val instanceof Float f) return f;
        return defaultValue;
    }

    /** @return cached double value, or {@code 0} if absent / not a double. */
    public static double getClientDouble(String variable) {
        Object val = clientData.get(variable);
        if (val instanceof Double d) return d;
        return 0.0;
    }

    /** @return cached double value, or {@code defaultValue} if absent / not a double. */
    public static double getClientDouble(String variable, double defaultValue) {
        Object val = clientData.get(variable);
        if (val instanceof Double d) return d;
        return defaultValue;
    }

    /** @return cached String value, or {@code null} if absent / not a String. */
    public static String getClientString(String variable) {
        Object val = clientData.get(variable);
        if (val instanceof String s) return s;
        return null;
    }

    /** @return cached String value, or {@code defaultValue} if absent / not a String. */
    public static String getClientString(String variable, String defaultValue) {
        Object val = clientData.get(variable);
        if (val instanceof String s) return s;
        return defaultValue;
    }

    /** @return cached List value, or {@code null} if absent / not a List. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(String variable) {
        Object val = clientData.get(variable);
        // This is an unchecked cast, so element types are not verified and a wrong T fails only
        // when an element is read. The cached list itself is returned, so changing it changes the
        // cache.
        if (val instanceof List<?> list) return (List<T>) list;
        return null;
    }

    /** @return cached List value, or {@code defaultValue} if absent / not a List. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(String variable, List<T> defaultValue) {
        Object val = clientData.get(variable);
        if (val instanceof List<?> list) return (List<T>) list;
        return defaultValue;
    }

    /** @return cached boolean value, or {@code false} if absent / not a boolean. */
    public static boolean getClientBoolean(String variable) {
        Object val = clientData.get(variable);
        if (val instanceof Boolean b) return b;
        return false;
    }

    /** @return cached boolean value, or {@code defaultValue} if absent / not a boolean. */
    public static boolean getClientBoolean(String variable, boolean defaultValue) {
        Object val = clientData.get(variable);
        if (val instanceof Boolean b) return b;
        return defaultValue;
    }

    /**
     * Asks the server to set a variable. Supported values:
     * {@code Integer}, {@code Float}, {@code Double}, {@code String}, {@code Boolean},
     * {@code ICustomDataType}, and {@code List} of any of those (or {@code null} for null values).
     *
     * @return {@code true} if the request was sent, {@code false} if the server can't receive packets.
     * @throws IllegalArgumentException if the value type is not supported.
     */
    public static boolean setData(String variable, Object value) {
        // This check runs before encoding, so an unsupported value type returns false instead of
        // throwing when the server cannot receive the payload.
        if (!ClientPlayNetworking.canSend(SetPlayerDataPayload.ID)) {
            return false;
        }

        class_2487 nbt = new class_2487();
        // This is the same {_null: true} marker that the sync receiver decodes as null.
        if (value == null) {
            class_2487 nullMarker = new class_2487();
            nullMarker.method_10556("_null", true);
            nbt.method_10566(variable, nullMarker);
        } else if (value instanceof List<?> list) {
            // Lists go through encodeList, which skips null and unsupported items instead of
            // throwing. Only non-list values reach the type check in encodeValue.
            nbt.method_10566(variable, encodeList(list));
        } else {
            encodeValue(nbt, variable, value);
        }

        // The variable name is sent twice: once as a payload field and once as the only key in
        // nbt.
        ClientPlayNetworking.send(new SetPlayerDataPayload(variable, nbt));
        return true;
    }

    private static void encodeValue(class_2487 nbt, String key, Object value) {
        if (value instanceof Integer i) {
            nbt.method_10569(key, i);
        } else if (value instanceof Float f) {
            nbt.method_10548(key, f);
        } else if (value instanceof Double d) {
            nbt.method_10549(key, d);
        } else if (value instanceof String s) {
            nbt.method_10582(key, s);
        } else if (value instanceof Boolean b) {
            nbt.method_10556(key, b);
        } else if (value instanceof ICustomDataType custom) {
            class_2487 compound = new class_2487();
            custom.writeNbt(compound);
            nbt.method_10566(key, compound);
        } else {
            // This is thrown before anything is sent.
            throw new IllegalArgumentException(
                "Unsupported value type for variable '" + key + "': " + value.getClass().getName());
        }
    }

    /**
     * Booleans are wrapped in a compound under "value" because decodeArray unwraps exactly that
     * shape. Items of any other type, including null, are left out without error.
     */
    private static class_2499 encodeList(List<?> items) {
        class_2499 list = new class_2499();
        for (Object item : items) {
            if (item instanceof Integer i) {
                list.add(class_2497.method_23247(i));
            } else if (item instanceof Float f) {
                list.add(class_2494.method_23244(f));
            } else if (item instanceof Double d) {
                list.add(class_2489.method_23241(d));
            } else if (item instanceof String s) {
                list.add(class_2519.method_23256(s));
            } else if (item instanceof Boolean b) {
                class_2487 boolCompound = new class_2487();
                boolCompound.method_10556("value", b);
                list.add(boolCompound);
            } else if (item instanceof ICustomDataType custom) {
                class_2487 compound = new class_2487();
                custom.writeNbt(compound);
                list.add(compound);
            }
        }
        return list;
    }

    /** Drops the local cache. */
    public static void clearCache() {
        // Nothing in this class calls this, so values stay cached until a caller does.
        clientData.clear();
    }
}
