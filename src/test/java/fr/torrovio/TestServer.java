package fr.torrovio;

import fr.torrovio.api.ICustomDataType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

/**
 * The stand-in server on a world folder, with the mod loaded once through its entrypoints (as the host does);
 * lines run exactly as the console runs them, and the server is ticked by hand.
 */
final class TestServer implements AutoCloseable {

    /**
     * The tests rely on points staying within 0 to 100 with a default of 0, and tags defaulting to
     * ["new"]. RulesTest appends a variable by replacing the "} }" here, so that text must stay at
     * the end and appear only once.
     */
    static final String SCHEMA = """
            { "points":   { "type": "int", "defaultValue": 0, "minValue": 0, "maxValue": 100 },
              "nickname": { "type": "string", "null": true },
              "tags":     { "type": "string", "array": true, "defaultValue": ["new"] } }""";

    static {
        // Runs once per test JVM, so every TestServer shares the same loaded mod; a static
        // initializer cannot throw a checked exception, hence the wrapping.
        try {
            FabricLoaderImpl.load();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    final Path world;
    final MinecraftServer server;
    private final List<String> output = new ArrayList<>();

    TestServer(Path world, String schema) throws IOException {
        this.world = world;
        // With null, nothing is written and the server reads whatever schema file the folder
        // already holds, possibly none.
        if (schema != null) {
            Files.createDirectories(world);
            Files.writeString(world.resolve("player_data_schema.json"), schema);
        }
        server = new MinecraftServer(world);
        server.output = output::add;
        server.start();
    }

    /** Runs one console line and returns what it printed. */
    String run(String line) throws Exception {
        // Only the lines printed during this call are returned, joined by newlines.
        int from = output.size();
        Main.run(server, line);
        return String.join("\n", output.subList(from, output.size()));
    }

    class_3222 player(String name) {
        return server.method_3760().method_14566(name);
    }

    Path playerFile(String name, String extension) {
        // The file is named after the offline-profile UUID derived from the name.
        return world.resolve("playerdata").resolve(class_3324.offlineProfile(name).getId() + extension);
    }

    /** The CustomPlayerData compound in the player's save file. */
    class_2487 saved(String name) throws IOException {
        return class_2507.method_30613(playerFile(name, ".dat"), class_2505.method_53898()).method_10562("CustomPlayerData");
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) server.tick();
    }

    @Override
    public void close() {
        server.stop();
    }

    /** A custom type such as another mod would register. */
    static final class Home implements ICustomDataType {
        int x;
        String name = "";

        Home() {
        }

        Home(int x, String name) {
            this.x = x;
            this.name = name;
        }

        @Override
        public void writeNbt(class_2487 nbt) {
            nbt.method_10569("x", x);
            nbt.method_10582("name", name);
        }

        @Override
        public void readNbt(class_2487 nbt) {
            x = nbt.method_10550("x");
            name = nbt.method_10558("name");
        }
    }
}
