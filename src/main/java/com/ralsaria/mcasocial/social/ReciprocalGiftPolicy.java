/*
 * Holds the fixed rules for villager-to-player gifts: which item ids count as flowers or snacks,
 * the timing and distance limits, and pure checks for relationship eligibility, cooldowns and
 * offer expiry. ReciprocalGiftPool and ReciprocalGiftService call these checks with values they
 * have read from the game.
 */
package com.ralsaria.mcasocial.social;

import java.util.Set;

public final class ReciprocalGiftPolicy {

    public static final Set<String> FLOWERS = Set.of(
            "minecraft:dandelion",
            "minecraft:poppy",
            "minecraft:blue_orchid",
            "minecraft:allium",
            "minecraft:azure_bluet",
            "minecraft:red_tulip",
            "minecraft:white_tulip",
            "minecraft:pink_tulip",
            "minecraft:orange_tulip",
            "minecraft:oxeye_daisy",
            "minecraft:cornflower",
            "minecraft:lily_of_the_valley");
    public static final Set<String> SNACKS = Set.of(
            "minecraft:bread",
            "minecraft:apple",
            "minecraft:carrot",
            "minecraft:baked_potato",
            "minecraft:cookie",
            "minecraft:sweet_berries"
    );
    /**
     * These are compared against timestamps taken from RelationshipMomentService.time.
     * CHECK_INTERVAL spaces out attempts, the two cooldowns gate new offers, and OFFER_LIFETIME
     * bounds how long a token stays valid.
     */
    public static final long CHECK_INTERVAL = 2400;
    public static final long PLAYER_COOLDOWN = 48000;
    public static final long NPC_COOLDOWN = 72000;
    public static final long OFFER_LIFETIME = 600;
    /**
     * A squared distance, so the limit is 5 blocks.
     */
    public static final double MAX_DISTANCE_SQUARED = 25;

    private ReciprocalGiftPolicy() {
    }

    /**
     * Minors qualify only as family, and tension must be exactly zero. Trust must be at least 8. A
     * friend with trust 10 and affinity 59 fails, and the same friend with affinity 60 passes;
     * family or a spouse needs only affinity of 0 or more.
     */
    public static boolean eligible(boolean baby, boolean minor, boolean family, boolean spouse, int affinity, int trust,
                                   int tension, int nativeHearts) {
        return !baby && (!minor || family) && tension == 0 && affinity >= 0 && nativeHearts >= 0
                && trust >= 8 && (family || spouse || affinity >= 60);
    }

    /**
     * Flowers are checked first, and an id that is in neither set yields an empty string, which
     * callers treat as not giftable.
     */
    public static String kind(String itemId) {
        return FLOWERS.contains(itemId) ? "flower" : SNACKS.contains(itemId) ? "snack" : "";
    }

    /**
     * Both the player-wide cooldown and the per-NPC cooldown must have elapsed.
     */
    public static boolean canOffer(long now, long playerOffer, long npcOffer) {
        return RelationshipHistory.elapsed(playerOffer, now, PLAYER_COOLDOWN)
                && RelationshipHistory.elapsed(npcOffer, now, NPC_COOLDOWN);
    }

    /**
     * Rejects negative or future creation times. An offer created at 1000 is valid through 1599
     * and expires at 1600.
     */
    public static boolean validOffer(long now, long created) {
        return created >= 0 && now >= created && now - created < OFFER_LIFETIME;
    }
}
