// Stand-in for Minecraft 1.21.1's dedicated server start: loads the mods, starts the server on a world folder,
// ticks it 20 times a second and runs console lines on the server thread. Host actions stand in for what players
// and the local client do; any other line is a server command run as the console.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_7923;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        FabricLoaderImpl.load();
        // Takes the world folder as the first plain argument, defaulting to world, unlike
        // Minecraft, which parses named options such as --world.
        MinecraftServer server = new MinecraftServer(Path.of(args.length > 0 ? args[0] : "world"));
        server.start();

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add("stop");
        }, "Server console handler");
        console.setDaemon(true);
        console.start();

        try {
            while (true) {
                long tickEnd = System.nanoTime() + 50_000_000L;
                server.tick();
                for (String line = lines.poll(); line != null; line = lines.poll()) {
                    // Stop is caught here before the dispatcher, unlike Minecraft, where stop is a
                    // registered command.
                    if (line.trim().equals("stop")) {
                        server.stop();
                        return;
                    }
                    run(server, line);
                }
                TimeUnit.NANOSECONDS.sleep(Math.max(0, tickEnd - System.nanoTime()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            server.stop();
            System.exit(1);
        }
    }

    /** Runs one console line on the server. */
    public static void run(MinecraftServer server, String line) throws Exception {
        String[] words = line.trim().split(" ", 3);
        class_3324 players = server.method_3760();
        class_3222 player = words.length > 1 ? players.method_14566(words[1]) : null;
        // These host actions have no Minecraft counterpart: the action is the first word plus the
        // part count, and the split keeps at most three parts, so "use P minecraft:stick sneak"
        // gives use3 with "minecraft:stick sneak" as the item text.
        String action = words[0] + words.length;
        if (player == null && List.of("leave2", "as3", "respawn2", "travel2", "use3").contains(action)) {
            server.output.accept("No player was found");
            return;
        }
        switch (action) {
            case "join2" -> players.join(words[1]);
            case "leave2" -> players.leave(player);
            case "as3" -> server.execute(new class_2168(server, player, 4), words[2]);
            case "respawn2" -> players.respawn(player);
            case "travel2" -> {
                class_3218 origin = player.world;
                player.world = origin == server.overworld ? server.nether : server.overworld;
                ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.fire(
                        listener -> listener.afterChangeWorld(player, origin, player.world));
            }
            case "use3" -> {
                String[] item = words[2].split(" ");
                class_1792 used = class_7923.field_41178.method_10223(class_2960.method_60654(item[0]));
                if (used == null) {
                    server.output.accept("Unknown item: " + item[0]);
                    return;
                }
                player.method_6122(class_1268.field_5808, new class_1799(used));
                player.method_5660(item.length > 1 && item[1].equals("sneak"));
                try {
                    used.method_7836(player.world, player, class_1268.field_5808);
                } finally {
                    player.method_5660(false);
                }
            }
            case "client3" -> client(server, words[1], words[2]);
            default -> server.execute(server.getCommandSource(), line.trim());
        }
    }

    /** {@code client get VAR} and {@code client set VAR VALUE}: the local client's API, found on the client entrypoints. */
    private static void client(MinecraftServer server, String verb, String rest) throws Exception {
        String[] parts = rest.split(" ", 2);
        for (Object entrypoint : FabricLoaderImpl.CLIENT_ENTRYPOINTS) {
            if (verb.equals("get")) {
                Method get = entrypoint.getClass().getMethod("getClientData", String.class);
                server.output.accept(parts[0] + " = " + get.invoke(null, parts[0]));
            } else if (verb.equals("set") && parts.length == 2) {
                Method set = entrypoint.getClass().getMethod("setData", String.class, Object.class);
                server.output.accept(set.invoke(null, parts[0], parseValue(parts[1])).equals(true) ? "sent" : "not sent");
            }
        }
    }

    /** 5, 1.5f, 1.5, true, null, [1, 2], or text. */
    static Object parseValue(String text) {
        if (text.equals("null")) return null;
        if (text.equals("true") || text.equals("false")) return Boolean.valueOf(text);
        if (text.startsWith("[") && text.endsWith("]")) {
            List<Object> list = new ArrayList<>();
            String inner = text.substring(1, text.length() - 1).trim();
            if (!inner.isEmpty()) for (String item : inner.split(",")) list.add(parseValue(item.trim()));
            return list;
        }
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException notInt) {
            try {
                return text.endsWith("f") ? (Object) Float.valueOf(text) : (Object) Double.valueOf(text);
            } catch (NumberFormatException notNumber) {
                return text;
            }
        }
    }
}
