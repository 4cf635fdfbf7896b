// Stand-in for Minecraft's Language: en_us translations read from the classpath, for "minecraft" and every mod id
// named in a fabric.mod.json; an unknown key translates to itself.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * An unreadable or malformed lang file aborts loading with an exception here, whereas Minecraft's
 * Language logs the error and keeps the other translations.
 */
public final class Language {
    private static Language instance;
    private final Map<String, String> translations;

    private Language(Map<String, String> translations) { this.translations = translations; }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language(load());
        return instance;
    }

    public String getOrDefault(String key) { return translations.getOrDefault(key, key); }

    private static Map<String, String> load() {
        ClassLoader loader = Language.class.getClassLoader();
        Set<String> namespaces = new LinkedHashSet<>();
        namespaces.add("minecraft");
        for (URL url : resources(loader, "fabric.mod.json")) {
            JsonElement id = read(url).get("id");
            if (id != null) namespaces.add(id.getAsString());
        }
        Map<String, String> translations = new HashMap<>();
        for (String namespace : namespaces) {
            for (URL url : resources(loader, "assets/" + namespace + "/lang/en_us.json")) {
                read(url).entrySet().forEach(e -> translations.put(e.getKey(), e.getValue().getAsString()));
            }
        }
        return translations;
    }

    private static Iterable<URL> resources(ClassLoader loader, String name) {
        try {
            return Collections.list(loader.getResources(name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject read(URL url) {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
