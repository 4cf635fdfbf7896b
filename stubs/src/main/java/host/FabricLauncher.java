// Stand-in for Fabric Loader's start: reads fabric.mod.json and runs the mod's entrypoints.
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public final class FabricLauncher {
    private FabricLauncher() {}

    /** Calls every main entrypoint, then every client one, as a client launch does. Returns the mod id. */
    public static String launchClient() throws ReflectiveOperationException {
        JsonObject mod = readModJson();
        for (Object entrypoint : entrypoints(mod, "main")) ((ModInitializer) entrypoint).onInitialize();
        for (Object entrypoint : entrypoints(mod, "client")) ((ClientModInitializer) entrypoint).onInitializeClient();
        return mod.get("id").getAsString();
    }

    private static JsonObject readModJson() {
        var in = FabricLauncher.class.getClassLoader().getResourceAsStream("fabric.mod.json");
        if (in == null) throw new IllegalStateException("fabric.mod.json is not on the classpath");
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static java.util.List<Object> entrypoints(JsonObject mod, String side) throws ReflectiveOperationException {
        java.util.List<Object> result = new java.util.ArrayList<>();
        // A fabric.mod.json with no entrypoints object throws NullPointerException here; Fabric
        // Loader treats it as having none.
        JsonArray names = mod.getAsJsonObject("entrypoints").getAsJsonArray(side);
        if (names == null) return result;
        for (JsonElement name : names) {
            // Entries must be plain class names; Fabric Loader also accepts objects that name an
            // adapter.
            result.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
        }
        return result;
    }
}
