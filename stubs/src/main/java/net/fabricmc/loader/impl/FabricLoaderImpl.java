// Stand-in for Fabric Loader: finds the mods (each fabric.mod.json on the class path), loads their language
// files, and runs their "main" then "client" entrypoints.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2561;

public final class FabricLoaderImpl {
    /** The client entrypoints, whose static API the console's client actions call. */
    public static final List<Object> CLIENT_ENTRYPOINTS = new ArrayList<>();

    private FabricLoaderImpl() {
    }

    private static JsonObject readJson(InputStream stream) throws IOException {
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Every fabric.mod.json on the class path. */
    static List<JsonObject> mods() throws IOException {
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
            mods.add(readJson(url.openStream()));
        }
        return mods;
    }

    /** Loads each mod's en_us.json, then runs every main entrypoint, then every client entrypoint. */
    public static void load() throws Exception {
        List<JsonObject> mods = mods();
        for (JsonObject mod : mods) {
            InputStream lang = ClassLoader.getSystemResourceAsStream(
                    "assets/" + mod.get("id").getAsString() + "/lang/en_us.json");
            if (lang != null) readJson(lang).entrySet().forEach(e -> class_2561.LANG.put(e.getKey(), e.getValue().getAsString()));
        }
        for (String kind : List.of("main", "client")) {
            for (JsonObject mod : mods) {
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has(kind)) continue;
                for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
                    Object entrypoint = Class.forName(name.getAsString()).getConstructor().newInstance();
                    if (entrypoint instanceof ModInitializer main) {
                        main.onInitialize();
                    } else {
                        ((ClientModInitializer) entrypoint).onInitializeClient();
                        CLIENT_ENTRYPOINTS.add(entrypoint);
                    }
                }
            }
        }
    }
}
