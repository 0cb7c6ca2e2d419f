/*
 * Keeps one shared table of variable definitions for the current world, built from a JSON file in
 * the world folder and from definitions registered in code. On initialize the JSON entries are
 * loaded first and the registered ones are laid over them. The result is checked and logged, and
 * it is written back to disk unless the file could not be read in full. Registered definitions
 * outlive reset, so each later initialize applies them again.
 */
package fr.torrovio.schema;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.torrovio.CustomPlayerData;
import fr.torrovio.api.TypeRegistry;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Singleton managing the variable schema for the current world.
 * Loads definitions from player_data_schema.json and from mod registrations.
 * Programmatic definitions take priority over JSON ones on conflict.
 */
public final class SchemaManager {

    private static final String SCHEMA_FILE_NAME = "player_data_schema.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Registered definitions keyed by name; a later registration with the same name replaces the
     * earlier one.
     */
    private static final Map<String, VariableDefinition> programmaticDefs = new LinkedHashMap<>();
    /**
     * LinkedHashMap keeps first-insertion order: if the JSON holds a then b and code registers b
     * then c, the order is a, b, c, and b keeps its place while taking the registered value.
     */
    private static final Map<String, VariableDefinition> schema = new LinkedHashMap<>();
    /** Set when the schema file could not be read in full; it is then left as it is on disk. */
    private static boolean schemaFileUnreadable = false;

    private SchemaManager() {}

    /**
     * Registers a variable programmatically.
     */
    public static void registerVariable(VariableDefinition definition) {
        programmaticDefs.put(definition.getName(), definition);
        // An empty schema means not loaded yet, so the definition waits in programmaticDefs until
        // the next initialize merges it.
        if (!schema.isEmpty()) {
            // Schema already loaded: insert directly
            schema.put(definition.getName(), definition);
        }
    }

    /**
     * Loads JSON schema for the current world and merges with programmatic defs.
     */
    public static void initialize(MinecraftServer server) {
        // Clearing first stops entries from an earlier world carrying over.
        schema.clear();

        // Resolve world data folder
        Path worldDir = server.method_27050(class_5218.field_24188);
        // The schema file name is resolved inside the directory returned above.
        Path schemaPath = worldDir.resolve(SCHEMA_FILE_NAME);

        // 1. Load JSON first
        Map<String, VariableDefinition> jsonDefs = loadFromJson(schemaPath);
        schema.putAll(jsonDefs);

        // 2. Merge programmatic defs, overriding JSON entries with the same name
        schema.putAll(programmaticDefs);

        validate();
        // A partly unreadable file is not overwritten, so entries that failed to parse stay on
        // disk for manual repair.
        if (!schemaFileUnreadable) saveToJson(schemaPath);

        CustomPlayerData.LOGGER.info("[CustomPlayerData] Schema loaded with {} variable(s): {}",
                schema.size(), schema.keySet());
    }

    public static VariableDefinition getDefinition(String name) {
        return schema.get(name);
    }

    public static Map<String, VariableDefinition> getSchema() {
        // This is a read-only view over the live map, so callers see later loads and resets
        // through it.
        return Collections.unmodifiableMap(schema);
    }

    public static boolean isInitialized() {
        // This also returns false after a load that found no definitions at all.
        return !schema.isEmpty();
    }

    public static void reset() {
        // The registered definitions are kept so the next initialize can apply them again.
        schema.clear();
        // Note: programmaticDefs are NOT cleared on reset
    }

    // ─── Private helpers ──────────────────────────────────────────────────────

    private static Map<String, VariableDefinition> loadFromJson(Path path) {
        Map<String, VariableDefinition> defs = new LinkedHashMap<>();
        // The flag is cleared on each load so an earlier failure does not block saving this time.
        schemaFileUnreadable = false;
        // A missing file yields no definitions and leaves the flag false, so initialize writes a
        // new file.
        if (!Files.exists(path)) {
            CustomPlayerData.LOGGER.info("[CustomPlayerData] No schema file found at {}, will create one.", path);
            return defs;
        }

        try (Reader reader = new InputStreamReader(new FileInputStream(path.toFile()), StandardCharsets.UTF_8)) {
            // If the root is not a JSON object this throws, and the outer catch marks the whole
            // file unreadable.
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                String name = entry.getKey();
                // Skip bracketed group entries (keys like "[default.boolean]")
                if (name.startsWith("[") && name.endsWith("]")) continue;
                try {
                    VariableDefinition def = VariableDefinition.fromJson(name, entry.getValue().getAsJsonObject());
                    defs.put(name, def);
                } catch (Exception e) {
                    // One bad entry does not stop the rest: with a valid "a" and a malformed "b",
                    // a is loaded, b is skipped, and the flag blocks the save.
                    schemaFileUnreadable = true;
                    CustomPlayerData.LOGGER.error("[CustomPlayerData] Failed to parse variable '{}': {}", name,
                            e.getMessage());
                }
            }
        } catch (Exception e) {
            schemaFileUnreadable = true;
            CustomPlayerData.LOGGER.error("[CustomPlayerData] Failed to load schema file: {}", e.getMessage());
        }
        return defs;
    }

    private static void saveToJson(Path path) {
        JsonObject root = new JsonObject();
        // The merged schema is written, including registered definitions, in map order.
        for (Map.Entry<String, VariableDefinition> entry : schema.entrySet()) {
            root.add(entry.getKey(), entry.getValue().toJson());
        }
        try {
            // The parent directory is created first so the write does not fail on a new world
            // folder.
            Files.createDirectories(path.getParent());
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(path.toFile()), StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
        } catch (IOException e) {
            // A write failure is only logged, so initialize still finishes with the schema held in
            // memory.
            CustomPlayerData.LOGGER.error("[CustomPlayerData] Failed to save schema file: {}", e.getMessage());
        }
    }

    /**
     * The checks only log and never remove entries, so flagged definitions stay in the schema.
     */
    private static void validate() {
        for (Map.Entry<String, VariableDefinition> entry : schema.entrySet()) {
            String name = entry.getKey();
            VariableDefinition def = entry.getValue();
            String type = def.getType();

            // Warn if type is completely unknown
            if (!TypeRegistry.isPrimitive(type) && !TypeRegistry.isCustomType(type)) {
                CustomPlayerData.LOGGER.warn(
                    "[CustomPlayerData] Variable '{}' uses unknown type '{}'. " +
                    "Register it via TypeRegistry.register() or it won't be deserialized.",
                    name, type);
            }

            // Report if null=false without a default value (and not an array)
            if (!def.isNullable() && !def.hasDefaultValue() && !def.isArray()) {
                CustomPlayerData.LOGGER.error(
                    "[CustomPlayerData] Variable '{}' is non-nullable (null=false) but has no defaultValue! " +
                    "Players missing this variable will trigger errors.",
                    name);
            }

            // Warn if min/max on non-int type
            if ((def.getMaxValue() != null || def.getMinValue() != null) && !type.equalsIgnoreCase("int")) {
                CustomPlayerData.LOGGER.warn(
                    "[CustomPlayerData] Variable '{}' has min/maxValue but type is '{}' (not int). " +
                    "Min/max constraints will be ignored.",
                    name, type);
            }
        }
    }

}
