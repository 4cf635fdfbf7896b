/*
 * Applies a player's new social settings to their contacts, when the player has any, and returns a
 * fresh snapshot of the resulting state.
 */
package com.ralsaria.mcasocial.social;

import net.minecraft.server.level.ServerPlayer;

public final class SocialSettingsService {
    private SocialSettingsService() {
    }

    public static SocialSettingsState update(ServerPlayer player, DeliveryDelayMode delayMode,
                                              boolean spontaneousEnabled, SocialPreferences preferences) {
        SocialAccess.contacts(player).ifPresent(contacts -> {
            contacts.setDeliveryDelayMode(delayMode);
            contacts.setSpontaneousEnabled(spontaneousEnabled);
            contacts.setPreferences(preferences);
        });
        // This check runs after the contacts are updated, and it runs whether or not contacts were
        // found.
        if (!SocialPreferencePolicy.gifts(player)) ReciprocalGiftService.logout(player.getUUID());
        return SocialSettingsState.capture(player);
    }
}
