/*
 * Loads the humor action definitions from a JSON resource bundled on the classpath, once, when the
 * class is first initialized, and serves them through read-only lookups by id. The static map is
 * built by load(), which turns each object in the "actions" array into a Definition keyed by its
 * id. A missing resource or any bad entry fails class initialization with an
 * IllegalStateException, so no partial catalog is ever used. relationshipLevel is a separate
 * helper that buckets a number into levels 1 to 5.
 */
package com.ralsaria.mcasocial.social;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HumorActionCatalog
{
    private static final String RESOURCE = "data/mcasocial/social_actions/humor_actions.json";
    /**
     * Unmodifiable, and iterated in the order of the JSON array.
     */
    private static final Map<String, Definition> ACTIONS = load();

    private HumorActionCatalog()
    {
    }

    /**
     * Returns null when no action has this id.
     */
    public static Definition get(String id)
    {
        return ACTIONS.get(id);
    }

    public static Collection<Definition> all()
    {
        // Read-only view, in file order.
        return ACTIONS.values();
    }

    public static boolean contains(String id)
    {
        return ACTIONS.containsKey(id);
    }

    /**
     * Steps of 25: for example, 60 gives 3, anything from 100 up gives 5, and anything below 25,
     * negatives included, gives 1.
     */
    public static int relationshipLevel(int value)
    {
        if(value >= 100) return 5;
        if(value >= 75) return 4;
        if(value >= 50) return 3;
        if(value >= 25) return 2;
        return 1;
    }

    private static Map<String, Definition> load()
    {
        InputStream stream = HumorActionCatalog.class.getClassLoader().getResourceAsStream(RESOURCE);
        if(stream == null)
        {
            throw new IllegalStateException("Missing humor action catalog: " + RESOURCE);
        }
        // LinkedHashMap keeps the file order for all().
        Map<String, Definition> actions = new LinkedHashMap<>();
        try(InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8))
        {
            // Expects a top-level object holding an "actions" array; if that array is absent the
            // loop fails and the catch below reports it.
            JsonArray array = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("actions");
            for(JsonElement element : array)
            {
                JsonObject value = element.getAsJsonObject();
                Definition definition = new Definition(
                        string(value, "id"),
                        string(value, "label_key"),
                        integer(value, "affinity_points"),
                        integer(value, "reject_points"),
                        value.get("success_chance").getAsDouble(),
                        integer(value, "cooldown_seconds"),
                        integer(value, "neutral_limit"),
                        integer(value, "harto_limit"));
                // A repeated id replaces the earlier definition but keeps the earlier position in
                // iteration order.
                actions.put(definition.id(), definition);
            }
        }
        catch(Exception exception)
        {
            // Wraps every parse, type or missing-key failure with the resource path, so one bad
            // field rejects the whole catalog.
            throw new IllegalStateException("Invalid humor action catalog: " + RESOURCE, exception);
        }
        return Collections.unmodifiableMap(actions);
    }

    private static String string(JsonObject value, String key)
    {
        // A missing key makes get return null, so this throws, and load's catch reports it.
        return value.get(key).getAsString();
    }

    private static int integer(JsonObject value, String key)
    {
        return value.get(key).getAsInt();
    }

    /**
     * One entry per JSON object; each component is read from the matching snake_case key.
     */
    public record Definition(
            String id,
            String labelKey,
            int affinityPoints,
            int rejectPoints,
            double successChance,
            int cooldownSeconds,
            int neutralLimit,
            int hartoLimit)
    {
    }
}
