/*
 * Client-side networking setup for the mod. It installs Fabric's ClientPlayNetworking::send as the
 * sender ModMessages uses for client-to-server payloads, and hooks disconnect so
 * ClientSocialSettings is told the connection ended. It also registers one global receiver for
 * each server-to-client payload type. Each receiver hands its payload to ClientScreenOpener
 * through the client's execute queue. registerS2CPackets has to run during client setup, before
 * any of these payloads can arrive.
 */
package com.ralsaria.mcasocial.network;

import com.ralsaria.mcasocial.client.ClientScreenOpener;
import com.ralsaria.mcasocial.client.ClientSocialSettings;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class ModMessagesClient {
    private ModMessagesClient() {
    }

    public static void registerS2CPackets() {
        ModMessages.setClientSender(ClientPlayNetworking::send);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ClientSocialSettings.disconnected());

        ClientPlayNetworking.registerGlobalReceiver(OpenSocialScreenPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientScreenOpener.open(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(OpenContactsScreenPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientScreenOpener.openContacts(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(OpenInboxScreenPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientScreenOpener.openInbox(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(OpenSocialHomeScreenPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientScreenOpener.openHome(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncSocialSettingsPacket.TYPE, (payload, context) -> {
            // Only the settings state is forwarded here, not the whole payload object like the
            // other receivers.
            context.client().execute(() -> ClientScreenOpener.updateSettings(payload.state()));
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncMorphPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientScreenOpener.syncMorph(payload));
        });
    }

}
