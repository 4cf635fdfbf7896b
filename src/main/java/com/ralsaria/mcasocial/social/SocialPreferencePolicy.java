/*
 * Decides whether important memories and reciprocal gifts are on for a player. A feature is on
 * only when the server config allows it and the player's stored preferences enable it. A player
 * without a contacts store uses SocialPreferences.DEFAULT.
 */
package com.ralsaria.mcasocial.social;

import com.ralsaria.mcasocial.SocialFeaturesConfig;

import net.minecraft.server.level.ServerPlayer;

public final class SocialPreferencePolicy {
    private SocialPreferencePolicy() {
    }

    public static SocialPreferences preferences(ServerPlayer player) {
        return SocialAccess.contacts(player).map(ISocialContacts::getPreferences)
            .orElse(SocialPreferences.DEFAULT);
    }

    /**
     * The overloads that take a flag apply the same rule with a server flag given by the caller
     * instead of read from config.
     */
    public static boolean memories(SocialPreferences preferences, boolean serverAllowed) {
        return serverAllowed && preferences.memoriesEnabled();
    }

    public static boolean gifts(SocialPreferences preferences, boolean serverAllowed) {
        return serverAllowed && preferences.giftsEnabled();
    }

    public static boolean memories(ServerPlayer player) {
        return memories(preferences(player), SocialFeaturesConfig.IMPORTANT_MEMORIES.get());
    }

    /**
     * Gifts count as allowed by the server only when reciprocal gifts are on and their chance is
     * above zero.
     */
    public static boolean gifts(ServerPlayer player) {
        return gifts(preferences(player), SocialFeaturesConfig.RECIPROCAL_GIFTS.get()
            && SocialFeaturesConfig.RECIPROCAL_CHANCE.get() > 0.0D);
    }
}
