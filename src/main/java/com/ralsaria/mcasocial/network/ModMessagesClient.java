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
            OpenSocialScreenPacket packet = payload;
            context.client().execute(() -> ClientScreenOpener.open(packet));
        });

        ClientPlayNetworking.registerGlobalReceiver(OpenContactsScreenPacket.TYPE, (payload, context) -> {
            OpenContactsScreenPacket packet = payload;
            context.client().execute(() -> ClientScreenOpener.openContacts(packet));
        });

        ClientPlayNetworking.registerGlobalReceiver(OpenInboxScreenPacket.TYPE, (payload, context) -> {
            OpenInboxScreenPacket packet = payload;
            context.client().execute(() -> ClientScreenOpener.openInbox(packet));
        });

        ClientPlayNetworking.registerGlobalReceiver(OpenSocialHomeScreenPacket.TYPE, (payload, context) -> {
            OpenSocialHomeScreenPacket packet = payload;
            context.client().execute(() -> ClientScreenOpener.openHome(packet));
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncSocialSettingsPacket.TYPE, (payload, context) -> {
            SyncSocialSettingsPacket packet = payload;
            context.client().execute(() -> ClientScreenOpener.updateSettings(packet.state()));
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncMorphPacket.TYPE, (payload, context) -> {
            SyncMorphPacket packet = payload;
            context.client().execute(() -> ClientScreenOpener.syncMorph(packet));
        });
    }

}
