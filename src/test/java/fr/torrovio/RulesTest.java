/*
 * Checks, below the commands, how definitions are parsed and their defaults resolved, and how a
 * PlayerDataContainer fills defaults and round-trips each kind of value through an NBT file. It
 * also covers what PlayerDataStore.setData and the set command refuse, and how offline saving, the
 * flush interval, health on travel and the client side behave. Most tests start a TestServer so
 * that a schema and the registries are loaded; the definition test needs none.
 */
package fr.torrovio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import fr.torrovio.api.PlayerDataStore;
import fr.torrovio.api.TypeRegistry;
import fr.torrovio.data.OfflinePlayerDataIO;
import fr.torrovio.data.PlayerDataContainer;
import fr.torrovio.data.PlayerDataFlusher;
import fr.torrovio.network.SyncPlayerDataPayload;
import fr.torrovio.schema.VariableDefinition;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2479;
import net.minecraft.class_2487;
import net.minecraft.class_2495;
import net.minecraft.class_2497;
import net.minecraft.class_2499;
import net.minecraft.class_2501;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on: definitions, defaults, the stored form, validation, saving and the client decoder. */
class RulesTest {

    @TempDir
    Path world;

    /**
     * Builds a definition named v from a JSON text with no server running, so only parsing and
     * default resolution are exercised.
     */
    private static VariableDefinition definition(String json) {
        return VariableDefinition.fromJson("v", JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    void definitionsResolveTypedArrayAndNullDefaults() {
        assertEquals(3, definition("{\"type\":\"int\",\"defaultValue\":3}").resolveDefaultValue());
        // A JSON number default becomes a Float for type float and a Double for type double, which
        // is why 1.5f and 2.5 compare equal.
        assertEquals(1.5f, definition("{\"type\":\"float\",\"defaultValue\":1.5}").resolveDefaultValue());
        assertEquals(2.5, definition("{\"type\":\"double\",\"defaultValue\":2.5}").resolveDefaultValue());
        assertEquals("a", definition("{\"type\":\"string\",\"defaultValue\":\"a\"}").resolveDefaultValue());
        assertEquals(true, definition("{\"type\":\"boolean\",\"defaultValue\":true}").resolveDefaultValue());
        VariableDefinition array = definition("{\"type\":\"int\",\"array\":true,\"defaultValue\":[1,2],\"minValue\":0}");
        assertTrue(array.isArray());
        assertEquals(0, array.getMinValue());
        assertEquals(List.of(1, 2), array.resolveDefaultValue());
        // null: true makes the variable nullable, and an explicit null default still counts as a
        // default, one that resolves to null.
        VariableDefinition explicitNull = definition("{\"type\":\"string\",\"null\":true,\"defaultValue\":null}");
        assertTrue(explicitNull.isNullable() && explicitNull.hasDefaultValue() && explicitNull.isDefaultNull());
        assertNull(explicitNull.resolveDefaultValue());
        assertFalse(definition("{\"type\":\"int\"}").hasDefaultValue());
        // A non-built-in type such as home resolves its default to null even when 1 is given.
        assertNull(definition("{\"type\":\"home\",\"defaultValue\":1}").resolveDefaultValue());
    }

    @Test
    void defaultsFollowNullabilityAndArrays() throws Exception {
        // The four entries cover a nullable variable without a default, a required one without a
        // default, a null default where null is not allowed, and a null default on an array.
        try (TestServer s = new TestServer(world, """
                { "optional": { "type": "string", "null": true },
                  "required": { "type": "int" },
                  "nullNotAllowed": { "type": "int", "defaultValue": null },
                  "list": { "type": "int", "array": true, "defaultValue": null } }""")) {
            PlayerDataContainer container = new PlayerDataContainer();
            container.applyDefaults();
            assertTrue(container.has("optional"));
            // A nullable variable with no default is stored as an explicit null, so has is true
            // while get gives null.
            assertNull(container.get("optional"));
            assertFalse(container.has("required"));
            // A null default on a variable that does not allow null is not applied, leaving it
            // unset like required.
            assertFalse(container.has("nullNotAllowed"));
            assertEquals(List.of(), container.get("list"));
            assertTrue(container.isDirty());
        }
    }

    @Test
    void everyValueKindSurvivesTheSaveFile() throws Exception {
        // With home registered, h and homes below come back from the file as Home objects.
        TypeRegistry.register("home", TestServer.Home::new);
        try (TestServer s = new TestServer(world, """
                { "i": { "type": "int" }, "f": { "type": "float" }, "d": { "type": "double" },
                  "s": { "type": "string" }, "b": { "type": "boolean" }, "n": { "type": "string", "null": true },
                  "bools": { "type": "boolean", "array": true }, "homes": { "type": "home", "array": true },
                  "h": { "type": "home" } }""")) {
            PlayerDataContainer container = new PlayerDataContainer();
            container.set("i", 1);
            container.set("f", 1.5f);
            container.set("d", 2.5);
            container.set("s", "text");
            container.set("b", true);
            container.set("n", null);
            container.set("bools", List.of(true, false));
            container.set("homes", List.of(new TestServer.Home(1, "a")));
            container.set("h", new TestServer.Home(2, "b"));
            // container.set does no schema check: names outside the schema are stored too and
            // round-trip by the kind of value alone, whether int, list, list of compounds or
            // compound.
            container.set("unknown", 4);
            class_2487 raw = new class_2487();
            raw.method_10556("value", true);
            container.set("unknownList", List.of(5));
            container.set("unknownCompounds", List.of(raw));
            container.set("unknownCompound", raw);
            Path file = world.resolve("round.dat");
            class_2487 root = new class_2487();
            // The container's compound is put under NBT_KEY in a root compound, which is written
            // to round.dat and read back into a new container.
            root.method_10566(PlayerDataContainer.NBT_KEY, container.toNbt());
            class_2507.method_30614(root, file);

            PlayerDataContainer loaded = new PlayerDataContainer();
            loaded.fromNbt(class_2507.method_30613(file, class_2505.method_53898()).method_10562(PlayerDataContainer.NBT_KEY));
            assertEquals(1, loaded.get("i"));
            assertEquals(1.5f, loaded.get("f"));
            assertEquals(2.5, loaded.get("d"));
            assertEquals("text", loaded.get("s"));
            assertEquals(true, loaded.get("b"));
            assertTrue(loaded.has("n"));
            assertNull(loaded.get("n"));
            assertEquals(List.of(true, false), loaded.get("bools"));
            assertEquals("a", ((TestServer.Home) ((List<?>) loaded.get("homes")).get(0)).name);
            assertEquals(2, ((TestServer.Home) loaded.get("h")).x);
            assertEquals(4, loaded.get("unknown"));
            assertEquals(List.of(5), loaded.get("unknownList"));
            // Compounds with no registered type come back unchanged, alone or inside a list.
            assertTrue(((class_2487) ((List<?>) loaded.get("unknownCompounds")).get(0)).method_10577("value"));
            assertTrue(((class_2487) loaded.get("unknownCompound")).method_10577("value"));
            assertFalse(loaded.isDirty());
        }
    }

    @Test
    void setDataRefusesWhatTheSchemaForbids() throws Exception {
        try (TestServer s = new TestServer(world, TestServer.SCHEMA)) {
            s.run("join Steve");
            class_3222 steve = s.player("Steve");
            // Each refusal is an IllegalArgumentException: an unknown name, a String for an int,
            // 101 above maxValue 100, -1 below minValue 0, null for a non-nullable int, and a
            // single String for the array tags.
            assertThrows(IllegalArgumentException.class, () -> PlayerDataStore.setData(steve, "nosuch", 1));
            assertThrows(IllegalArgumentException.class, () -> PlayerDataStore.setData(steve, "points", "5"));
            assertThrows(IllegalArgumentException.class, () -> PlayerDataStore.setData(steve, "points", 101));
            assertThrows(IllegalArgumentException.class, () -> PlayerDataStore.setData(steve, "points", -1));
            assertThrows(IllegalArgumentException.class, () -> PlayerDataStore.setData(steve, "points", null));
            assertThrows(IllegalArgumentException.class, () -> PlayerDataStore.setData(steve, "tags", "x"));
            assertThrows(IllegalArgumentException.class, () -> PlayerDataStore.setData(steve.method_5667(), "points", 101));
            assertEquals(0, PlayerDataStore.getInt(steve, "points"));
            PlayerDataStore.setData(steve, "nickname", null);
            assertNull(PlayerDataStore.getString(steve, "nickname"));
        }
        // Once the server is closed, a lookup by UUID throws IllegalStateException instead of
        // giving a default.
        assertThrows(IllegalStateException.class, () -> PlayerDataStore.getData(UUID.randomUUID(), "points"));
    }

    @Test
    void setCommandReportsEachRefusal() throws Exception {
        // SCHEMA ends with "] } }" and has no other "} }", so the replace adds a variable pos of
        // the custom type vec before the closing brace.
        try (TestServer s = new TestServer(world, TestServer.SCHEMA.replace("} }", "}, \"pos\": { \"type\": \"vec\" } }"))) {
            s.run("join Steve");
            assertEquals("Unknown variable: nosuch", s.run("playerdata set nosuch Steve 1"));
            assertEquals("Variable pos has the custom type vec and cannot be set from a command", s.run("playerdata set pos Steve 1"));
            assertEquals("Variable tags is an array and cannot be set from a command", s.run("playerdata set tags Steve a"));
            // The text is parsed by the variable's type first, and the parser's message, here that
            // of Integer.parseInt, is passed on.
            assertEquals("Invalid value 'abc' for type int: For input string: \"abc\"", s.run("playerdata set points Steve abc"));
            // A value that parses is then checked against the schema, and that refusal is prefixed
            // with Could not set the value.
            assertEquals("Could not set the value: Variable 'points': value 500 is above maximum 100",
                    s.run("playerdata set points Steve 500"));
            // The word null is read as a null value, refused for points but accepted for the
            // nullable nickname.
            assertEquals("Could not set the value: Variable 'points' cannot be null (null=false)",
                    s.run("playerdata set points Steve null"));
            assertEquals("Set nickname to null for Steve", s.run("playerdata set nickname Steve null"));
        }
    }

    @Test
    void offlineSaveNeverCreatesAFileForAPlayerWhoNeverJoined() throws Exception {
        try (TestServer s = new TestServer(world, TestServer.SCHEMA)) {
            UUID stranger = UUID.randomUUID();
            assertEquals(0, PlayerDataStore.getInt(stranger, "points"));
            // For a UUID with no player file, save returns false and creates no file, even though
            // reads still give the schema default 0.
            assertFalse(OfflinePlayerDataIO.save(s.server, stranger, new PlayerDataContainer()));
            assertFalse(OfflinePlayerDataIO.exists(s.server, stranger));
        }
    }

    @Test
    void flushIntervalZeroDisablesPeriodicSaves() throws Exception {
        try (TestServer s = new TestServer(world, TestServer.SCHEMA)) {
            s.run("join Steve");
            // The interval is set to 0 after Steve joined; 200 ticks, twice the 100 after which a
            // dirty player is otherwise saved, then leave no file.
            PlayerDataFlusher.setFlushIntervalTicks(0);
            s.ticks(200);
            assertFalse(Files.exists(s.playerFile("Steve", ".dat")));
        } finally {
            // The interval is static, so it is put back here even when an assertion fails, or
            // later tests would run with 0.
            PlayerDataFlusher.setFlushIntervalTicks(PlayerDataFlusher.DEFAULT_FLUSH_INTERVAL_TICKS);
        }
    }

    @Test
    void maxHealthIsClampedWithoutHealOnTravel() throws Exception {
        try (TestServer s = new TestServer(world, null)) {
            s.run("join Steve");
            // After lowering to 10 and travelling, both checked values read 10; after raising to
            // 30, only method_6063 follows while method_6032 stays at 10.
            PlayerDataStore.setData(s.player("Steve"), "life_modifier", 10);
            s.run("travel Steve");
            assertEquals(10f, s.player("Steve").method_6063());
            assertEquals(10f, s.player("Steve").method_6032());
            PlayerDataStore.setData(s.player("Steve"), "life_modifier", 30);
            s.run("travel Steve");
            assertEquals(30f, s.player("Steve").method_6063());
            assertEquals(10f, s.player("Steve").method_6032());
        }
    }

    @Test
    void clientSetRefusedByTheServerChangesNothing() throws Exception {
        try (TestServer s = new TestServer(world, TestServer.SCHEMA)) {
            s.run("join Steve");
            // The request is sent, but the server refuses 500 as above maxValue 100, so the stored
            // value stays 0.
            assertEquals("sent", s.run("client set points 500"));
            assertEquals(0, PlayerDataStore.getInt(s.player("Steve"), "points"));
            // Unlike the set command, a client request can set the array tags; the text [a, b]
            // becomes a list of a and b.
            assertEquals("sent", s.run("client set tags [a, b]"));
            assertEquals(List.of("a", "b"), PlayerDataStore.getList(s.player("Steve"), "tags"));
        }
        assertFalse(CustomPlayerDataClient.setData("points", 1));
    }

    @Test
    void clientDecodesEveryTagType() throws Exception {
        try (TestServer s = new TestServer(world, null)) {
            s.run("join Steve");
            // The payload is built by hand and sent straight to Steve, so the client decodes keys
            // that no schema defines.
            class_2487 nbt = new class_2487();
            nbt.method_10569("i", 1);
            nbt.method_10548("f", 1.5f);
            nbt.method_10549("d", 2.5);
            nbt.method_10582("s", "text");
            nbt.method_10556("b", true);
            class_2487 nullMarker = new class_2487();
            // A compound holding only _null set to true is the marker the client turns into null,
            // while the empty compound c stays a compound.
            nullMarker.method_10556("_null", true);
            nbt.method_10566("n", nullMarker);
            nbt.method_10566("c", new class_2487());
            // Values built from int, long and byte arrays come back as lists of Integer, Long and
            // Byte.
            nbt.method_10566("ints", new class_2495(new int[] {1, 2}));
            nbt.method_10566("longs", new class_2501(new long[] {3L}));
            nbt.method_10566("bytes", new class_2479(new byte[] {4}));
            class_2499 list = new class_2499();
            list.add(class_2497.method_23247(5));
            nbt.method_10566("list", list);
            class_2499 bools = new class_2499();
            // A list of compounds each carrying value is read as the list of those values, here
            // [true].
            class_2487 bool = new class_2487();
            bool.method_10556("value", true);
            bools.add(bool);
            nbt.method_10566("bools", bools);
            ServerPlayNetworking.send(s.player("Steve"), new SyncPlayerDataPayload(nbt));

            assertEquals(1, CustomPlayerDataClient.getClientInt("i"));
            assertEquals(1.5f, CustomPlayerDataClient.getClientFloat("f"));
            assertEquals(2.5, CustomPlayerDataClient.getClientDouble("d"));
            assertEquals("text", CustomPlayerDataClient.getClientString("s"));
            assertTrue(CustomPlayerDataClient.getClientBoolean("b"));
            assertNull(CustomPlayerDataClient.getClientData("n"));
            assertInstanceOf(class_2487.class, CustomPlayerDataClient.getClientData("c"));
            assertEquals(List.of(1, 2), CustomPlayerDataClient.getList("ints"));
            assertEquals(List.of(3L), CustomPlayerDataClient.getList("longs"));
            assertEquals(List.of((byte) 4), CustomPlayerDataClient.getList("bytes"));
            assertEquals(List.of(5), CustomPlayerDataClient.getList("list"));
            assertEquals(List.of(true), CustomPlayerDataClient.getList("bools"));
        }
    }
}
