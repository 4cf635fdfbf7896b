/*
 * Loads the relationship action definitions from a JSON resource bundled on the classpath, once,
 * at class initialization, and keeps them in an unmodifiable map keyed by id in file order. Each
 * entry carries the affinity, romance and trust minimums and a spouse-only flag, plus its point
 * changes. A missing resource or any bad field fails initialization with an IllegalStateException.
 * The static helpers turn raw numbers into display or stage values: a trust translation key, a
 * romance stage name and a level from 1 to 5.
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

public final class RelationshipActionCatalog
{
    private static final String RESOURCE = "data/mcasocial/social_actions/relationship_actions.json";
    private static final Map<String, Definition> ACTIONS = load();

    private RelationshipActionCatalog()
    {
    }

    /**
     * Returns null for an unknown id.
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
     * Maps trust to one of five translation keys in steps of 25; for example, 80 gives "trust.3"
     * and any value below 25, negatives included, gives "trust.0".
     */
    public static String trustTagKey(int trust)
    {
        if(trust >= 100) return "gui.mcasocial.relationship.trust.4";
        if(trust >= 75) return "gui.mcasocial.relationship.trust.3";
        if(trust >= 50) return "gui.mcasocial.relationship.trust.2";
        if(trust >= 25) return "gui.mcasocial.relationship.trust.1";
        return "gui.mcasocial.relationship.trust.0";
    }

    /**
     * The spouse flag is checked first, so a spouse is "spouse" even at romance 0. Otherwise the
     * thresholds apply, so 60 gives "dating", and romance of 75 or more stays "partner".
     */
    public static String romanceStage(int romance, boolean spouse)
    {
        if(spouse) return "spouse";
        if(romance >= 75) return "partner";
        if(romance >= 50) return "dating";
        if(romance >= 25) return "interest";
        return "known";
    }

    /**
     * Same thresholds as HumorActionCatalog.relationshipLevel: 25 gives 2, 99 gives 4, 100 gives
     * 5.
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
        InputStream stream = RelationshipActionCatalog.class.getClassLoader().getResourceAsStream(RESOURCE);
        if(stream == null)
        {
            throw new IllegalStateException("Missing relationship action catalog: " + RESOURCE);
        }
        // Insertion order matches the JSON array, which all() exposes.
        Map<String, Definition> actions = new LinkedHashMap<>();
        try(InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8))
        {
            // Requires a top-level object with an "actions" array; if it is absent the loop fails
            // inside the try.
            JsonArray array = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("actions");
            for(JsonElement element : array)
            {
                JsonObject value = element.getAsJsonObject();
                Definition definition = new Definition(
                        string(value, "id"),
                        string(value, "category"),
                        string(value, "role"),
                        string(value, "label_key"),
                        integer(value, "min_affinity"),
                        integer(value, "min_romance"),
                        integer(value, "min_trust"),
                        value.get("spouse_only").getAsBoolean(),
                        integer(value, "romance_points"),
                        integer(value, "affinity_points"),
                        integer(value, "trust_points"),
                        integer(value, "reject_points"),
                        value.get("success_chance").getAsDouble(),
                        integer(value, "cooldown_seconds"),
                        integer(value, "neutral_limit"),
                        integer(value, "harto_limit"));
                // A duplicate id overwrites the earlier value and keeps the earlier position.
                actions.put(definition.id(), definition);
            }
        }
        catch(Exception exception)
        {
            // Any failure, whether a missing key, a wrong type or malformed JSON, is rethrown with
            // the resource path, so initialization stops instead of loading part of the list.
            throw new IllegalStateException("Invalid relationship action catalog: " + RESOURCE, exception);
        }
        return Collections.unmodifiableMap(actions);
    }

    private static String string(JsonObject value, String key)
    {
        // A missing key yields null from get, so this call throws, and load's catch handles it.
        return value.get(key).getAsString();
    }

    private static int integer(JsonObject value, String key)
    {
        // Throws for a missing or non-numeric value; load's catch reports it.
        return value.get(key).getAsInt();
    }

    /**
     * Immutable entry built by load from one JSON object; components follow the snake_case keys in
     * the same order.
     */
    public record Definition(
            String id,
            String category,
            String role,
            String labelKey,
            int minAffinity,
            int minRomance,
            int minTrust,
            boolean spouseOnly,
            int romancePoints,
            int affinityPoints,
            int trustPoints,
            int rejectPoints,
            double successChance,
            int cooldownSeconds,
            int neutralLimit,
            int hartoLimit)
    {
        /**
         * An exact, case-sensitive match on the category string read from the JSON.
         */
        public boolean romanceAction()
        {
            return category.equals("romance");
        }
    }
}
