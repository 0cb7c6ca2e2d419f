// Stand-in for Minecraft 1.21.1's GameProfileArgumentType (intermediary class_2191): a name that resolves to the
// online player's profile, else to the offline-mode profile of that name.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Collection;
import java.util.List;

public final class class_2191 implements ArgumentType<String> {
    /** gameProfile */
    public static class_2191 method_9329() {
        return new class_2191();
    }

    /** getProfileArgument */
    public static Collection<GameProfile> method_9330(CommandContext<class_2168> context, String name) {
        String playerName = context.getArgument(name, String.class);
        class_3222 online = context.getSource().method_9211().method_3760().method_14566(playerName);
        return List.of(online != null ? online.method_7334() : class_3324.offlineProfile(playerName));
    }

    @Override
    public String parse(StringReader reader) {
        return reader.readUnquotedString();
    }
}
