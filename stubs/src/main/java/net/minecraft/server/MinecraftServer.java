// Stand-in for Minecraft 1.21.1's MinecraftServer: one world folder with two dimensions, the player manager, the
// command dispatcher, and the start, tick and stop steps that fire Fabric's events.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5218;

public class MinecraftServer {
    private final Path worldDir;
    private final class_3324 playerManager = new class_3324(this);
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    public final class_3218 overworld = new class_3218();
    public final class_3218 nether = new class_3218();
    /** Where command feedback, errors and console answers go, a line each. */
    public Consumer<String> output = System.out::println;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    /** getSavePath */
    public Path method_27050(class_5218 savePath) {
        return worldDir.resolve(savePath.relativePath).normalize();
    }

    /** getPlayerManager */
    public class_3324 method_3760() {
        return playerManager;
    }

    public CommandDispatcher<class_2168> getCommandDispatcher() {
        return dispatcher;
    }

    /** The console: no player, permission level 4. */
    public class_2168 getCommandSource() {
        return new class_2168(this, null, 4);
    }

    /** Registers the commands, then fires server starting. */
    public void start() {
        CommandRegistrationCallback.EVENT.fire(c -> c.register(dispatcher, null, class_2170.class_5364.field_25420));
        ServerLifecycleEvents.SERVER_STARTING.fire(listener -> listener.onServerStarting(this));
    }

    public void tick() {
        ServerTickEvents.END_SERVER_TICK.fire(listener -> listener.onEndTick(this));
    }

    /** Saves and disconnects every player, then fires server stopped. */
    public void stop() {
        for (class_3222 player : playerManager.method_14571().toArray(new class_3222[0])) playerManager.leave(player);
        ServerLifecycleEvents.SERVER_STOPPED.fire(listener -> listener.onServerStopped(this));
    }

    /** Runs a command (leading '/' optional); a syntax error goes to the source as an error. */
    public int execute(class_2168 source, String command) {
        try {
            return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
            return 0;
        }
    }
}
