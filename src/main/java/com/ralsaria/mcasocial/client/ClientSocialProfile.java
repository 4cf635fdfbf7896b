/*
 * Keeps the discovery data of the most recently opened profile in static fields. update overwrites
 * all four values from a packet, the getters read them back, and personalityDisplay chooses how
 * much of a personality to reveal.
 */
package com.ralsaria.mcasocial.client;

import com.ralsaria.mcasocial.network.OpenSocialScreenPacket;
import com.ralsaria.mcasocial.social.GiftPreferenceProfile;

import net.minecraft.network.chat.Component;

/** Holds discovered facts for a profile opened by the latest server packet. */
public final class ClientSocialProfile {
    private static int knowledgeLevel;
    /**
     * These start empty rather than null, so a read before the first update returns an empty
     * string.
     */
    private static String favoriteGiftCategory = "";
    private static String likedGiftCategory = "";
    private static String dislikedGiftCategory = "";

    private ClientSocialProfile() {}

    public static void update(OpenSocialScreenPacket packet) {
        knowledgeLevel = packet.knowledgeLevel;
        favoriteGiftCategory = packet.favoriteGiftCategory;
        likedGiftCategory = packet.likedGiftCategory;
        dislikedGiftCategory = packet.dislikedGiftCategory;
    }

    public static int knowledgeLevel() {
        return knowledgeLevel;
    }

    public static String favoriteGiftCategory() {
        return favoriteGiftCategory;
    }

    public static String likedGiftCategory() {
        return likedGiftCategory;
    }

    public static String dislikedGiftCategory() {
        return dislikedGiftCategory;
    }

    public static Component personalityDisplay(String personality) {
        // There are three tiers by knowledgeLevel. At 0 or below the text is unknown, from 1 to 3
        // it uses an impression key, and from 4 up the exact trait key. For example, level 2 with
        // a personality that normalizes to x gives gui.mcasocial.discovery.impression.x.
        if (knowledgeLevel <= 0) {
            return Component.translatable("gui.mcasocial.discovery.unknown");
        }
        String normalized = GiftPreferenceProfile.normalizePersonality(personality);
        if (knowledgeLevel < 4) {
            return Component.translatable("gui.mcasocial.discovery.impression." + normalized);
        }
        return Component.translatable("gui.mcasocial.trait." + normalized);
    }
}
