/*
 * Each test starts a TestServer on the temporary world folder, writing a schema file first when
 * one is given, drives it with console lines through run, and checks the replies, the
 * PlayerDataStore API, CustomPlayerDataClient and the player's .dat file. Several tests open a
 * second server on the same folder after the first closes, so it starts from what the first wrote
 * there. SCHEMA makes points an int from 0 to 100 with default 0, nickname a nullable string, and
 * tags a string array defaulting to ["new"].
 */
package fr.torrovio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.torrovio.api.PlayerDataStore;
import fr.torrovio.api.TypeRegistry;
import fr.torrovio.data.IPlayerDataHolder;
import fr.torrovio.debug.CrashTestItem;
import fr.torrovio.mixin.PlayerManagerInvoker;
import fr.torrovio.schema.SchemaManager;
import fr.torrovio.schema.VariableDefinition;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each job of the mod, through the console lines and the API as the host joins them. */
class JobsTest {

    /**
     * JUnit gives every test a new empty directory here, used as the world folder.
     */
    @TempDir
    Path world;

    @Test
    void modStartWeavesTheMixinsAndRunsBothEntrypoints() throws Exception {
        try (TestServer s = new TestServer(world, null)) {
            // These type checks pass only if the mod's mixins added the interfaces to the game
            // classes.
            assertTrue(IPlayerDataHolder.class.isAssignableFrom(class_3222.class));
            assertTrue(PlayerManagerInvoker.class.isAssignableFrom(class_3324.class));
            assertNotNull(class_7923.field_41178.method_10223(CrashTestItem.ID));
            assertEquals(CustomPlayerDataClient.class, net.fabricmc.loader.impl.FabricLoaderImpl.CLIENT_ENTRYPOINTS.get(0).getClass());
            assertEquals("Unknown variable: nosuch", s.run("playerdata get nosuch Steve"));
        }
    }

    @Test
    void schemaIsReadMergedWithCodeVariablesAndWrittenBack() throws Exception {
        try (TestServer s = new TestServer(world, TestServer.SCHEMA)) {
            assertEquals(100, SchemaManager.getDefinition("points").getMaxValue());
            assertTrue(SchemaManager.getDefinition("tags").isArray());
            JsonObject written = JsonParser.parseString(Files.readString(world.resolve("player_data_schema.json"))).getAsJsonObject();
            assertTrue(written.keySet().containsAll(List.of("points", "nickname", "tags", "life_modifier")));
            // life_modifier is not in SCHEMA, so its written entry, with maxValue 1000, comes from
            // the definition the mod registers in code.
            assertEquals(1000, written.getAsJsonObject("life_modifier").get("maxValue").getAsInt());
        }
        // The first string lacks the comma between its two entries, so it is not valid JSON; the
        // second parses but spells the key typ.
        for (String unreadable : List.of("{ \"a\": { \"type\": \"int\" } \"b\": {} }", "{ \"a\": { \"typ\": \"int\" } }")) {
            try (TestServer s = new TestServer(world, unreadable)) {
                // A schema that cannot be used is left exactly as written, not replaced with the
                // merged definitions.
                assertEquals(unreadable, Files.readString(world.resolve("player_data_schema.json")));
            }
        }
    }

    @Test
    void valuesLiveInThePlayerFileAcrossLeaveRestartAndRespawn() throws Exception {
        try (TestServer s = new TestServer(world, TestServer.SCHEMA)) {
            s.run("join Steve");
            assertEquals(0, PlayerDataStore.getInt(s.player("Steve"), "points"));
            s.run("playerdata set points Steve 42");
            s.run("leave Steve");
            // Leaving is what writes the value to the player's .dat file.
            assertEquals(42, s.saved("Steve").method_10550("points"));
            s.run("join Steve");
            assertEquals(42, PlayerDataStore.getInt(s.player("Steve"), "points"));
        }
        // A null schema writes nothing, so points is still defined by the schema file the first
        // server wrote back into this folder.
        try (TestServer s = new TestServer(world, null)) {
            s.run("join Steve");
            s.run("respawn Steve");
            assertEquals(42, PlayerDataStore.getInt(s.player("Steve"), "points"));
        }
    }

    @Test
    void getShowsOwnAndAnyonesValue() throws Exception {
        try (TestServer s = new TestServer(world, TestServer.SCHEMA)) {
            s.run("join Steve");
            s.run("join Alex");
            s.run("playerdata set points Alex 5");
            // Alex has left, so the second get below reads an offline player's value from the
            // file.
            s.run("leave Alex");
            assertEquals("Steve: points = 0", s.run("as Steve playerdata get points"));
            assertEquals("Alex: points = 5", s.run("as Steve playerdata get points Alex"));
            assertEquals("Steve: tags = [new]", s.run("playerdata get tags Steve"));
            assertEquals("Unknown variable: nosuch", s.run("as Steve playerdata get nosuch"));
            // The console has no source player, so a get without a name is refused.
            assertEquals("This command needs a player: name one when running it from the console", s.run("playerdata get points"));
        }
    }

    @Test
    void setWritesOnlineAndOfflinePlayersAndSuggestsVariables() throws Exception {
        try (TestServer s = new TestServer(world, TestServer.SCHEMA)) {
            s.run("join Steve");
            s.run("join Alex");
            assertEquals("Set points to 42 for Steve", s.run("playerdata set points Steve 42"));
            assertEquals(42, CustomPlayerDataClient.getClientInt("points"));
            s.run("leave Alex");
            assertEquals("Set points to 7 for Alex", s.run("playerdata set points Alex 7"));
            assertEquals(7, s.saved("Alex").method_10550("points"));
            assertTrue(Files.exists(s.playerFile("Alex", ".dat_old")));
            // Bob never joined, so no file exists under his offline profile id, and the set fails
            // naming that id.
            assertEquals("Could not set the value: Offline player data for " + class_3324.offlineProfile("Bob").getId()
                    + " was not saved", s.run("playerdata set points Bob 7"));
            // Only points among the variables starts with the typed prefix po, so it is the one
            // suggestion.
            assertEquals(List.of("points"), s.server.getCommandDispatcher()
                    .getCompletionSuggestions("playerdata set po", s.server.getCommandSource()).get().list());
        }
    }

    @Test
    void lifeModifierSetsMaxHealthAndKeepsItOnJoinAndRespawn() throws Exception {
        try (TestServer s = new TestServer(world, null)) {
            s.run("join Steve");
            assertEquals("Set the maximum health of Steve to 40", s.run("as Steve lifemodifier set 40"));
            assertEquals(40f, s.player("Steve").method_6063());
            assertEquals(40f, s.player("Steve").method_6032());
            s.run("respawn Steve");
            assertEquals("Steve has a maximum health of 40", s.run("lifemodifier get Steve"));
            assertEquals(40f, s.player("Steve").method_6063());
            s.run("leave Steve");
            s.run("join Steve");
            assertEquals(40f, s.player("Steve").method_6063());
            // The set argument has a lower bound of 1, so 0 is refused with the parser's range
            // message.
            assertEquals("Integer must not be less than 1, found 0", s.run("lifemodifier set Steve 0"));
            assertEquals("Reset the maximum health of Steve to 20", s.run("as Steve lifemodifier reset"));
            assertEquals(20f, s.player("Steve").method_6063());
        }
    }

    @Test
    void dirtyPlayersAreSavedEvery100Ticks() throws Exception {
        try (TestServer s = new TestServer(world, TestServer.SCHEMA)) {
            s.run("join Steve");
            PlayerDataStore.setData(s.player("Steve"), "points", 9);
            // Steve has not left, so after 99 ticks no save has happened and his .dat file does
            // not exist yet.
            s.ticks(99);
            assertFalse(Files.exists(s.playerFile("Steve", ".dat")));
            // The 100th tick saves the dirty player, writing the 9 set through the API.
            s.ticks(1);
            assertEquals(9, s.saved("Steve").method_10550("points"));
        }
    }

    @Test
    void clientIsSyncedAndAsksTheServerToSet() throws Exception {
        try (TestServer s = new TestServer(world, TestServer.SCHEMA)) {
            s.run("join Steve");
            assertEquals(List.of("new"), CustomPlayerDataClient.getList("tags"));
            // client set only sends a request and prints sent; the next checks show that the
            // server applied it and that the client got it back.
            assertEquals("sent", s.run("client set nickname Stevie"));
            assertEquals("Stevie", PlayerDataStore.getString(s.player("Steve"), "nickname"));
            assertEquals("nickname = Stevie", s.run("client get nickname"));
        }
    }

    @Test
    void anotherModRegistersAVariableAndACustomType() throws Exception {
        // The type and both variables are registered before the server starts, and no schema file
        // is written, so they come from code alone.
        TypeRegistry.register("home", TestServer.Home::new);
        SchemaManager.registerVariable(VariableDefinition.builder("home", "home").nullable(true).build());
        SchemaManager.registerVariable(VariableDefinition.builder("mana", "int").defaultValue(100).maxValue(500).build());
        try (TestServer s = new TestServer(world, null)) {
            s.run("join Steve");
            class_3222 steve = s.player("Steve");
            UUID id = steve.method_5667();
            assertEquals(100, PlayerDataStore.getInt(steve, "mana"));
            TestServer.Home fallback = new TestServer.Home();
            assertEquals(fallback, PlayerDataStore.getCustom(steve, "home", TestServer.Home.class, fallback));
            // A variable that does not exist gives the fallback instead of an error, for the
            // player form here and for the UUID form below.
            assertEquals("none", PlayerDataStore.getString(steve, "nosuch", "none"));
            assertEquals(List.of(), PlayerDataStore.getList(steve, "nosuch", List.of()));
            PlayerDataStore.setData(steve, "home", new TestServer.Home(3, "base"));
            assertTrue(PlayerDataStore.flush(steve));
            s.run("leave Steve");
            // Steve is offline now, so setting and reading by UUID work on his player file,
            // decoding the custom Home with x = 3.
            PlayerDataStore.setData(id, "mana", 250);
            assertEquals(250, PlayerDataStore.getInt(id, "mana"));
            assertEquals(3, PlayerDataStore.getCustom(id, "home", TestServer.Home.class).x);
            assertEquals(fallback, PlayerDataStore.getCustom(id, "nosuch", TestServer.Home.class, fallback));
            assertEquals("none", PlayerDataStore.getString(id, "nosuch", "none"));
            assertEquals(List.of(), PlayerDataStore.getList(id, "nosuch", List.of()));
            // On rejoin the player holds both the Home flushed while online and the 250 set while
            // offline.
            s.run("join Steve");
            assertEquals("base", PlayerDataStore.getCustom(s.player("Steve"), "home", TestServer.Home.class).name);
            assertEquals(250, PlayerDataStore.getInt(s.player("Steve"), "mana"));
        }
    }

    @Test
    void sneakUseOfTheCrashItemThrowsAndThePlayerIsSaved() throws Exception {
        TestServer s = new TestServer(world, TestServer.SCHEMA);
        try (s) { // the console stops the server this way on an exception
            s.run("join Steve");
            PlayerDataStore.setData(s.player("Steve"), "points", 11);
            // Sneaking while using the crash item makes the line throw, and the try then closes
            // the server.
            assertThrows(RuntimeException.class, () -> s.run("use Steve custom-player-data:crash_test sneak"));
        }
        // Steve never left and no ticks ran, yet after the crash and the stop his file holds 11.
        assertEquals(11, s.saved("Steve").method_10550("points"));
    }
}
