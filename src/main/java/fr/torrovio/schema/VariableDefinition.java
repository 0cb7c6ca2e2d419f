/*
 * Holds the rules for one variable as an immutable value: a type name, an optional default,
 * optional integer bounds, and nullable and array flags. A definition comes either from a Gson
 * JsonObject through fromJson or from code through the nested Builder. toJson writes the same keys
 * back, so a schema entry survives a read and write. resolveDefaultValue turns the stored JSON
 * default into a plain Java value picked by the type string, and hands array defaults to
 * parseArrayDefault.
 */
package fr.torrovio.schema;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines the rules for a single variable: type, constraints, defaults.
 * Corresponds to one entry in player_data_schema.json.
 */
public class VariableDefinition {

    private final String name;
    private final String type;
    /**
     * Java null and JsonNull mean different things here: null says the key was absent, JsonNull
     * says it was declared as null. hasDefaultValue and toJson rely on this split.
     */
    private final JsonElement defaultValue; // may be JsonNull, a JsonPrimitive, or null (absent)
    /**
     * The bounds are boxed so that null can mean no bound on that side.
     */
    private final Integer maxValue;
    private final Integer minValue;
    private final boolean nullable;
    private final boolean array;

    public VariableDefinition(String name, String type, JsonElement defaultValue,
                              Integer maxValue, Integer minValue, boolean nullable, boolean array) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.nullable = nullable;
        this.array = array;
    }

    /** Deserializes a VariableDefinition from the JSON schema entry. */
    public static VariableDefinition fromJson(String name, JsonObject json) {
        // The "type" key is required: when it is missing, Gson's get returns null and getAsString
        // throws a NullPointerException.
        String type = json.get("type").getAsString();

        // The element is kept as Gson parsed it, so an explicit "defaultValue": null arrives as
        // JsonNull, not Java null.
        JsonElement defaultValue = json.has("defaultValue") ? json.get("defaultValue") : null;

        Integer maxValue = json.has("maxValue") ? json.get("maxValue").getAsInt() : null;
        Integer minValue = json.has("minValue") ? json.get("minValue").getAsInt() : null;

        // The schema key for nullability is "null", and a missing key counts as false, as does
        // "array" below.
        boolean nullable = json.has("null") && json.get("null").getAsBoolean();
        boolean array = json.has("array") && json.get("array").getAsBoolean();

        return new VariableDefinition(name, type, defaultValue, maxValue, minValue, nullable, array);
    }

    /** Serializes to a JsonObject (for saving the schema). */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        if (defaultValue != null) {
            json.add("defaultValue", defaultValue);
        }
        if (maxValue != null) json.addProperty("maxValue", maxValue);
        if (minValue != null) json.addProperty("minValue", minValue);
        // "null" is always written, even when false, while "array" is written only when true.
        // Since fromJson reads a missing key as false, both flags come back unchanged.
        json.addProperty("null", nullable);
        if (array) json.addProperty("array", true);
        return json;
    }

    /**
     * Returns the typed default value object (not JsonElement).
     * Returns null if defaultValue is absent or explicitly JSON null.
     */
    public Object resolveDefaultValue() {
        // Absent and JSON null defaults both resolve to null here, so callers that must tell them
        // apart use hasDefaultValue.
        if (defaultValue == null || defaultValue.isJsonNull()) return null;
        // An array default is parsed only when the array flag is set. A JSON array under a
        // non-array definition is not a primitive, so it falls through to the final return null.
        if (array && defaultValue.isJsonArray()) {
            return parseArrayDefault(defaultValue.getAsJsonArray());
        }
        if (defaultValue.isJsonPrimitive()) {
            JsonPrimitive prim = defaultValue.getAsJsonPrimitive();
            // The type match ignores case, so "Int" and "int" both give an Integer. An unknown
            // type name yields null.
            switch (type.toLowerCase()) {
                case "int": return prim.getAsInt();
                case "float": return prim.getAsFloat();
                case "double": return prim.getAsDouble();
                case "string": return prim.getAsString();
                case "boolean": return prim.getAsBoolean();
                default: return null;
            }
        }
        return null;
    }

    private List<Object> parseArrayDefault(JsonArray arr) {
        List<Object> list = new ArrayList<>();
        for (JsonElement el : arr) {
            // Nulls and non-primitive elements are skipped rather than failing. For example, [1,
            // null, [2], 3] with type "int" gives [1, 3], and an unknown type gives an empty list.
            if (el == null || el.isJsonNull() || !el.isJsonPrimitive()) continue;
            JsonPrimitive prim = el.getAsJsonPrimitive();
            switch (type.toLowerCase()) {
                case "int": list.add(prim.getAsInt()); break;
                case "float": list.add(prim.getAsFloat()); break;
                case "double": list.add(prim.getAsDouble()); break;
                case "string": list.add(prim.getAsString()); break;
                case "boolean": list.add(prim.getAsBoolean()); break;
                default: break;
            }
        }
        return list;
    }

    public String getName() { return name; }
    public String getType() { return type; }
    /** Raw JsonElement from JSON schema (may be null if absent, or JsonNull). */
    public JsonElement getDefaultValueJson() { return defaultValue; }
    /** True if defaultValue was explicitly declared in the schema (even as null). */
    public boolean hasDefaultValue() { return defaultValue != null; }
    /** True if defaultValue is absent or explicitly declared as JSON null. */
    public boolean isDefaultNull() { return defaultValue == null || defaultValue.isJsonNull(); }
    public Integer getMaxValue() { return maxValue; }
    public Integer getMinValue() { return minValue; }
    public boolean isNullable() { return nullable; }
    public boolean isArray() { return array; }

    // ─── Builder for programmatic definitions ─────────────────────────────────

    public static Builder builder(String name, String type) {
        return new Builder(name, type);
    }

    /**
     * The builder starts with no default, no bounds, non-nullable and non-array. Each setter
     * returns the builder for chaining, and a later call overwrites an earlier one.
     */
    public static class Builder {
        private final String name;
        private final String type;
        private JsonElement defaultValue = null;
        private Integer maxValue = null;
        private Integer minValue = null;
        private boolean nullable = false;
        private boolean array = false;

        private Builder(String name, String type) {
            this.name = name;
            this.type = type;
        }

        public Builder defaultValue(int value) { this.defaultValue = new JsonPrimitive(value); return this; }
        public Builder defaultValue(float value) { this.defaultValue = new JsonPrimitive(value); return this; }
        public Builder defaultValue(double value) { this.defaultValue = new JsonPrimitive(value); return this; }
        public Builder defaultValue(String value) { this.defaultValue = new JsonPrimitive(value); return this; }
        public Builder defaultValue(boolean value) { this.defaultValue = new JsonPrimitive(value); return this; }
        /**
         * This differs from never setting a default: the built definition reports hasDefaultValue
         * as true, and toJson writes "defaultValue": null.
         */
        public Builder defaultNull() { this.defaultValue = JsonNull.INSTANCE; return this; }
        public Builder maxValue(int max) { this.maxValue = max; return this; }
        public Builder minValue(int min) { this.minValue = min; return this; }
        public Builder nullable(boolean nullable) { this.nullable = nullable; return this; }
        public Builder array(boolean array) { this.array = array; return this; }

        /**
         * build can be called more than once, and each call creates a new definition from the
         * current settings.
         */
        public VariableDefinition build() {
            return new VariableDefinition(name, type, defaultValue, maxValue, minValue, nullable, array);
        }
    }
}
