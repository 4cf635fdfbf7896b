/*
 * Client-side cache of the player's social settings; it starts at DEFAULT and goes back to DEFAULT
 * on disconnect. refresh asks the server for the current settings. save updates the cache at once
 * and then sends it. Both return false when there is no connection, but save still keeps the local
 * value.
 */
package com.ralsaria.mcasocial.client;

import com.ralsaria.mcasocial.network.ModMessages;
import com.ralsaria.mcasocial.network.RequestSocialSettingsPacket;
import com.ralsaria.mcasocial.network.UpdateSocialSettingsPacket;
import com.ralsaria.mcasocial.social.SocialSettingsState;

import net.minecraft.client.Minecraft;

public final class ClientSocialSettings {
    private static SocialSettingsState state = SocialSettingsState.DEFAULT;

    private ClientSocialSettings() {
    }

    public static SocialSettingsState state() {
        return state;
    }

    public static void apply(SocialSettingsState value) {
        state = value;
    }

    public static boolean isSpontaneousEnabled() {
        return state.spontaneousEnabled();
    }

    public static void setSpontaneousEnabled(boolean enabled) {
        // Changes only the local copy; nothing is sent to the server.
        state = state.withSpontaneous(enabled);
    }

    public static boolean refresh() {
        if (Minecraft.getInstance().getConnection() == null) {
            return false;
        }
        ModMessages.sendToServer(new RequestSocialSettingsPacket());
        return true;
    }

    public static boolean save(SocialSettingsState value) {
        state = value;
        if (Minecraft.getInstance().getConnection() == null) {
            return false;
        }
        ModMessages.sendToServer(new UpdateSocialSettingsPacket(value));
        return true;
    }

    public static void disconnected() {
        state = SocialSettingsState.DEFAULT;
    }
}
