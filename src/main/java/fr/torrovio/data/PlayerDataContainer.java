/*
 * Keeps one player's custom variables in a string-keyed map and converts that map to and from a
 * single NBT compound. Writes through set mark the container dirty, fromNbt replaces the whole
 * contents and clears the flag, and applyDefaults adds schema variables the map lacks, marking
 * dirty only when it adds something. Both conversions and applyDefaults read the schema map from
 * SchemaManager, and each variable's definition decides whether it is handled as a list, a
 * built-in scalar or a registry type. A null value travels as a compound holding a true "_null"
 * flag, and keys the schema does not know are decoded by their tag id.
 */
package fr.torrovio.data;

import fr.torrovio.CustomPlayerData;
import fr.torrovio.api.ICustomDataType;
import fr.torrovio.api.TypeRegistry;
import fr.torrovio.schema.SchemaManager;
import fr.torrovio.schema.VariableDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * Holds all custom player data in memory and handles NBT serialization/deserialization.
 *
 * Storage format (inside player NBT):
 *  CustomPlayerData: {
 *      Points: 42,
 *      Nickname: {_null: true},
 *      Position: [100, 64, 200],
 *  }
 *
 * Nullable: stored as CompoundTag with _null: true flag.
 * Typed ints/floats/doubles/strings/booleans: stored as the matching tag.
 * Arrays: stored as ListTag (booleans as compounds with a "value" entry).
 * Custom types: stored as CompoundTag.
 */
public class PlayerDataContainer {

    /**
     * Root-level key for the whole compound; OfflinePlayerDataIO reads and replaces only this
     * entry of the player file.
     */
    public static final String NBT_KEY = "CustomPlayerData";

    /** Key-value storage. Values are boxed Java types: int/Integer, float/Float, double/Double,
     *  String, boolean/Boolean, List, ICustomDataType, or null. */
    private final Map<String, Object> data = new HashMap<>();

    /** Whether any data changed since the last save */
    private boolean dirty = false;

    // =========================================================================
    // Access
    // =========================================================================

    public Object get(String key) {
        // Returns null both for a missing key and for a key holding null; use has to tell the two
        // apart.
        return data.get(key);
    }

    public void set(String key, Object value) {
        // No check against the schema happens here; for a schema array the value must be a List,
        // because toNbt casts it, and other values are only written if serializeValue recognises
        // their type.
        data.put(key, value);
        dirty = true;
    }

    public boolean isDirty() {
        // PlayerDataFlusher.flushDirty saves only players whose container reports true here.
        return dirty;
    }

    public void markDirty() {
        dirty = true;
    }

    public void clearDirty() {
        // Called by PlayerDataFlusher after a successful save.
        dirty = false;
    }

    public boolean has(String key) {
        return data.containsKey(key);
    }

    public Map<String, Object> getAll() {
        // Hands out the live backing map, so changes made through it do not set the dirty flag.
        return data;
    }

    // =========================================================================
    // Defaults
    // =========================================================================

    /**
     * Applies all default values for variables not yet set in this container.
     */
    public void applyDefaults() {
        Map<String, VariableDefinition> schema = SchemaManager.getSchema();
        boolean changed = false;

        for (Map.Entry<String, VariableDefinition> entry : schema.entrySet()) {
            String name = entry.getKey();
            VariableDefinition def = entry.getValue();

            // Only absent keys are filled; a key present with a null value keeps it, so a stored
            // null is never replaced by a default.
            if (!data.containsKey(name)) {
                if (def.hasDefaultValue()) {
                    if (def.isDefaultNull()) {
                        if (def.isArray()) {
                            // "defaultValue": null on an ARRAY → store as empty list, never raw null.
                            data.put(name, new ArrayList<>());
                        } else if (def.isNullable()) {
                            data.put(name, null);
                        } else {
                            // null defaultValue but null=false: this is a misconfiguration.
                            CustomPlayerData.LOGGER.error(
                                "[CustomPlayerData] Variable '{}' has null default but is not nullable!", name);
                        }
                    } else if (def.isArray()) {
                        // Default is a list (empty or pre-filled)
                        Object resolved = def.resolveDefaultValue();
                        // A resolved default that is not a List is replaced by an empty list, so
                        // an array variable always holds a List after this method.
                        data.put(name, resolved instanceof List ? resolved : new ArrayList<>());
                    } else {
                        data.put(name, def.resolveDefaultValue());
                    }
                } else {
                    // No "defaultValue" key in JSON at all.
                    // For arrays: always initialize as an empty list.
                    // For primitives: only allow null if nullable=true.
                    if (def.isArray()) {
                        data.put(name, new ArrayList<>());
                    } else if (def.isNullable()) {
                        data.put(name, null);
                    } else {
                        // The key stays absent here, so every later applyDefaults call logs this
                        // error again.
                        CustomPlayerData.LOGGER.error(
                            "[CustomPlayerData] Variable '{}' has no defaultValue and null=false! " +
                            "Player data may be incomplete.", name);
                    }
                }
                // Only mark as changed if we actually put something in the map.
                if (data.containsKey(name)) {
                    changed = true;
                }
            }
        }

        // Dirty is set only if some key was added; with a schema of just Points and a container
        // already holding Points, the flag is left as it was.
        if (changed) dirty = true;
    }

    // =========================================================================
    // NBT serialization
    // =========================================================================

    /**
     * Serializes all in-memory data to a CompoundTag.
     */
    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        Map<String, VariableDefinition> schema = SchemaManager.getSchema();

        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // def is null for keys outside the schema; those are written according to the runtime
            // type of their value.
            VariableDefinition def = schema.get(key);

            // The null test runs before the array test, so a null array variable is also written
            // as a null marker rather than an empty list.
            if (value == null) {
                // Nullable null value
                class_2487 nullMarker = new class_2487();
                nullMarker.method_10556("_null", true);
                nbt.method_10566(key, nullMarker);
                continue;
            }

            if (def != null && def.isArray()) {
                nbt.method_10566(key, serializeList(value));
            } else {
                // A value whose type matches none of serializeValue's branches writes no entry, so
                // that key is gone after the next load.
                serializeValue(nbt, key, value);
            }
        }

        return nbt;
    }

    /**
     * Deserializes data from a CompoundTag and replaces the container's contents.
     */
    public void fromNbt(class_2487 nbt) {
        // Clearing first means keys absent from nbt are dropped; defaults are not re-added here,
        // OfflinePlayerDataIO.load calls applyDefaults afterwards.
        data.clear();
        Map<String, VariableDefinition> schema = SchemaManager.getSchema();

        for (String key : nbt.method_10541()) {
            VariableDefinition def = schema.get(key);

            // 10 is the NBT compound tag id.
            if (nbt.method_10573(key, 10)) { // 10 = TAG_COMPOUND
                class_2487 compound = nbt.method_10562(key);
                // The null marker is checked before the schema, so any key, known or not, holding
                // {_null: true} loads as null; a compound whose _null is false falls through to
                // normal decoding.
                if (compound.method_10545("_null") && compound.method_10577("_null")) {
                    data.put(key, null);
                    continue;
                }
            }

            if (def != null) {
                if (def.isArray()) {
                    // The raw element is passed on so deserializeArray can accept whichever array
                    // or list tag is actually stored.
                    data.put(key, deserializeArray(nbt.method_10580(key), def.getType()));
                } else {
                    data.put(key, deserializeValue(nbt, key, def.getType()));
                }
            } else {
                // Unknown key (not in the schema) - store raw
                data.put(key, deserializeUnknown(nbt, key));
            }
        }

        // Freshly loaded data matches what is stored, so it starts clean.
        dirty = false;
    }

    // -------------------------------------------------------------------------
    // Private serialization helpers
    // -------------------------------------------------------------------------

    private void serializeValue(class_2487 nbt, String key, Object value) {
        // A raw compound, which deserializeUnknown returns for unknown compound keys, is written
        // back unchanged, so such data survives a load and save.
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
        } else if (value instanceof List<?> list) {
            nbt.method_10566(key, serializeList(list));
        } else if (value instanceof class_2487 compound) {
            nbt.method_10566(key, compound);
        }
    }

    /**
     * Items of any type not listed below are skipped, so the written list can be shorter than the
     * in-memory one.
     */
    private class_2499 serializeList(Object value) {
        class_2499 list = new class_2499();
        List<?> items = (List<?>) value;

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
                // A boolean becomes a compound with a "value" byte, so [true, false] is written as
                // [{value:1b}, {value:0b}]; deserializeArray reads it back from that entry.
                class_2487 boolCompound = new class_2487();
                boolCompound.method_10556("value", b); // 1 byte internally
                list.add(boolCompound);
            } else if (item instanceof ICustomDataType custom) {
                class_2487 compound = new class_2487();
                custom.writeNbt(compound);
                list.add(compound);
            } else if (item instanceof class_2487 compound) {
                list.add(compound);
            }
        }
        return list;
    }

    private Object deserializeValue(class_2487 nbt, String key, String type) {
        // The type is lowercased so "Int" or "INT" select the built-ins; a custom type name is
        // passed to TypeRegistry exactly as given.
        return switch (type.toLowerCase()) {
            case "int"     -> nbt.method_10550(key);
            case "float"   -> nbt.method_10583(key);
            case "double"  -> nbt.method_10574(key);
            case "string"  -> nbt.method_10558(key);
            case "boolean" -> nbt.method_10577(key);
            default -> {
                // Custom type: look up in TypeRegistry
                if (TypeRegistry.isCustomType(type)) {
                    ICustomDataType instance = TypeRegistry.create(type);
                    instance.readNbt(nbt.method_10562(key));
                    yield instance;
                }
                CustomPlayerData.LOGGER.warn("[CustomPlayerData] Unknown type '{}' for variable '{}'", type, key);
                // The null result is stored as the value, so toNbt writes this variable back as a
                // null marker.
                yield null;
            }
        };
    }

    private List<Object> deserializeArray(class_2520 element, String type) {
        List<Object> result = new ArrayList<>();
        // element is null when the key is missing, giving an empty list.
        if (element == null) return result;

        // Primitive array tags are accepted too; an int array yields Integer elements and a long
        // array yields Long elements whatever the declared type.
        if (element instanceof class_2495 intArray) {
            for (int v : intArray.method_10588()) result.add(v);
            return result;
        }

        if (element instanceof class_2501 longArray) {
            for (long v : longArray.method_10615()) result.add(v);
            return result;
        }

        if (element instanceof class_2479 byteArray) {
            for (byte v : byteArray.method_10521()) {
                // With a declared boolean type each byte becomes nonzero → true, so [1, 0, 2]
                // loads as [true, false, true]; for other types the raw Byte values are kept.
                result.add(type.equalsIgnoreCase("boolean") ? v != 0 : v);
            }
            return result;
        }

        if (element instanceof class_2499 list) {
            for (int i = 0; i < list.size(); i++) {
                // Each element is read by the declared type, not by its own tag; booleans come
                // from the "value" entry of a compound, matching serializeList.
                switch (type.toLowerCase()) {
                    case "int"     -> result.add(list.method_10600(i));
                    case "float"   -> result.add(list.method_10604(i));
                    case "double"  -> result.add(list.method_10611(i));
                    case "string"  -> result.add(list.method_10608(i));
                    case "boolean" -> result.add(list.method_10602(i).method_10577("value"));
                    default -> {
                        // Elements of an unregistered custom type are skipped, so the result can
                        // be shorter than the stored list.
                        if (TypeRegistry.isCustomType(type)) {
                            ICustomDataType instance = TypeRegistry.create(type);
                            instance.readNbt(list.method_10602(i));
                            result.add(instance);
                        }
                    }
                }
            }
        }
        return result;
    }

    private Object deserializeUnknown(class_2487 nbt, String key) {
        // Without a schema definition the value is decoded purely by its tag id.
        class_2520 element = nbt.method_10580(key);
        if (element == null) return null;

        return switch (element.method_10711()) {
            case 3 -> nbt.method_10550(key);     // TAG_INT
            case 5 -> nbt.method_10583(key);      // TAG_FLOAT
            case 6 -> nbt.method_10574(key);      // TAG_DOUBLE
            case 8 -> nbt.method_10558(key);      // TAG_STRING
            // A byte tag is always read as a boolean, so any nonzero byte loads as true.
            case 1 -> nbt.method_10577(key);      // TAG_BYTE (boolean)
            // Array tags and lists become a Java List; list elements other than int, float,
            // double, string or compound are skipped.
            case 7, 9, 11, 12 -> { // TAG_BYTE_ARRAY, TAG_LIST, TAG_INT_ARRAY, TAG_LONG_ARRAY
                List<Object> result = new ArrayList<>();
                if (element instanceof class_2495 intArray) {
                    for (int v : intArray.method_10588()) result.add(v);
                } else if (element instanceof class_2501 longArray) {
                    for (long v : longArray.method_10615()) result.add(v);
                } else if (element instanceof class_2479 byteArray) {
                    for (byte v : byteArray.method_10521()) result.add(v);
                } else if (element instanceof class_2499 list) {
                    for (int i = 0; i < list.size(); i++) {
                        class_2520 el = list.method_10534(i);
                        switch (el.method_10711()) {
                            case 3  -> result.add(list.method_10600(i));
                            case 5  -> result.add(list.method_10604(i));
                            case 6  -> result.add(list.method_10611(i));
                            case 8  -> result.add(list.method_10608(i));
                            // Compound list elements are kept as raw compounds, which
                            // serializeList writes back unchanged.
                            case 10 -> result.add(list.method_10602(i));
                            default -> {}
                        }
                    }
                }
                yield result;
            }
            case 10 -> nbt.method_10562(key);     // TAG_COMPOUND
            // Any other tag id yields null, and toNbt then writes that key back as a null marker
            // instead of the original tag.
            default -> null;
        };
    }
}
