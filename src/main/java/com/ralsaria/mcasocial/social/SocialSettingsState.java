/*
 * Holds an immutable snapshot of a player's social settings: delivery delay, spontaneous messages
 * and preferences. It also holds the server's permissions for memories, gifts and generated
 * keepsakes. capture builds it from the player's contacts store and config, the wither methods
 * change the player-owned fields, and write/read move it over the network.
 */
package com.ralsaria.mcasocial.social;

import com.ralsaria.mcasocial.SocialFeaturesConfig;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record SocialSettingsState(DeliveryDelayMode delayMode, boolean spontaneousEnabled,
                                  SocialPreferences preferences, boolean memoriesAllowed,
                                  boolean giftsAllowed, boolean generatedGiftsAllowed) {
    public static final SocialSettingsState DEFAULT = new SocialSettingsState(DeliveryDelayMode.SHORT,
        true, SocialPreferences.DEFAULT, true, true, true);

    /**
     * A null delay or null preferences become defaults, so the other methods never see null.
     */
    public SocialSettingsState {
        if (delayMode == null) {
            delayMode = DeliveryDelayMode.SHORT;
        }
        if (preferences == null) {
            preferences = SocialPreferences.DEFAULT;
        }
    }

    /**
     * Without a contacts store, the snapshot uses SHORT delay, spontaneous on and default
     * preferences. The server flags come from config in all cases.
     */
    public static SocialSettingsState capture(ServerPlayer player) {
        ISocialContacts contacts = SocialAccess.contacts(player).orElse(null);
        return new SocialSettingsState(contacts == null ? DeliveryDelayMode.SHORT
            : contacts.getDeliveryDelayMode(), contacts == null || contacts.isSpontaneousEnabled(),
            contacts == null ? SocialPreferences.DEFAULT : contacts.getPreferences(),
            SocialFeaturesConfig.IMPORTANT_MEMORIES.get(),
            SocialFeaturesConfig.RECIPROCAL_GIFTS.get() && SocialFeaturesConfig.RECIPROCAL_CHANCE.get() > 0.0D,
            SocialFeaturesConfig.GENERATED_KEEPSAKES.get());
    }

    /**
     * The wither methods keep the server permission flags and replace only the player's own
     * settings.
     */
    public SocialSettingsState withDelay(DeliveryDelayMode value) {
        return new SocialSettingsState(value, spontaneousEnabled, preferences, memoriesAllowed, giftsAllowed, generatedGiftsAllowed);
    }

    public SocialSettingsState withSpontaneous(boolean value) {
        return new SocialSettingsState(delayMode, value, preferences, memoriesAllowed, giftsAllowed, generatedGiftsAllowed);
    }

    public SocialSettingsState withPreferences(SocialPreferences value) {
        return new SocialSettingsState(delayMode, spontaneousEnabled, value, memoriesAllowed, giftsAllowed, generatedGiftsAllowed);
    }

    public void write(FriendlyByteBuf buffer) {
        // The delay mode is sent as its ordinal. read must consume fields in this exact order,
        // which works because Java evaluates constructor arguments left to right.
        buffer.writeInt(delayMode.ordinal());
        buffer.writeBoolean(spontaneousEnabled);
        preferences.write(buffer);
        buffer.writeBoolean(memoriesAllowed);
        buffer.writeBoolean(giftsAllowed);
        buffer.writeBoolean(generatedGiftsAllowed);
    }

    public static SocialSettingsState read(FriendlyByteBuf buffer) {
        return new SocialSettingsState(DeliveryDelayMode.fromOrdinal(buffer.readInt()), buffer.readBoolean(),
            SocialPreferences.read(buffer), buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean());
    }
}
