/*
 * Central networking table. It registers every payload id with its codec in the direction it
 * travels; for serverbound payloads it also adds a global receiver that calls the payload's
 * `handle` with the sending player. Client code sends through a hook installed with
 * `setClientSender`, while server code sends through Fabric's `ServerPlayNetworking`.
 * `registerPackets` must run before any packet of these types is sent or received.
 */
package com.ralsaria.mcasocial.network;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ModMessages {
    /**
     * This static sender is shared by every caller and stays null until `setClientSender` runs.
     */
    private static Consumer<CustomPacketPayload> clientSender;

    public static void setClientSender(Consumer<CustomPacketPayload> sender) {
        clientSender = sender;
    }

    public static void sendToServer(CustomPacketPayload message) {
        // With no sender installed, the message is dropped without an error.
        if (clientSender != null) {
            clientSender.accept(message);
        }
    }

    public static void sendToPlayer(CustomPacketPayload message, ServerPlayer player) {
        ServerPlayNetworking.send(player, message);
    }

    /**
     * Registers the serverbound payloads with their receivers and the clientbound codecs. Run once
     * at startup; Fabric rejects registering the same payload id twice.
     */
    public static void registerPackets() {
        // For each serverbound type, the codec is registered before the receiver, because Fabric
        // refuses a receiver for a payload type it does not yet know.
        PayloadTypeRegistry.serverboundPlay().register(DeleteContactPacket.TYPE, DeleteContactPacket.STREAM_CODEC);
        // `context.player()` is the player who sent the packet; it is the only sender identity
        // `handle` receives.
        ServerPlayNetworking.registerGlobalReceiver(DeleteContactPacket.TYPE, (payload, context) -> payload.handle(context.player()));
        PayloadTypeRegistry.serverboundPlay().register(ContactInteractPacket.TYPE, ContactInteractPacket.STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(ContactInteractPacket.TYPE, (payload, context) -> payload.handle(context.player()));
        PayloadTypeRegistry.serverboundPlay().register(GiftInteractPacket.TYPE, GiftInteractPacket.STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(GiftInteractPacket.TYPE, (payload, context) -> payload.handle(context.player()));
        PayloadTypeRegistry.serverboundPlay().register(MorphInterfacePacket.TYPE, MorphInterfacePacket.STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(MorphInterfacePacket.TYPE, (payload, context) -> payload.handle(context.player()));
        // Clientbound types get only a codec here and no server receiver, since the server only
        // sends them.
        PayloadTypeRegistry.clientboundPlay().register(OpenContactsScreenPacket.TYPE, OpenContactsScreenPacket.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenInboxScreenPacket.TYPE, OpenInboxScreenPacket.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenSocialHomeScreenPacket.TYPE, OpenSocialHomeScreenPacket.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenSocialScreenPacket.TYPE, OpenSocialScreenPacket.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ReplySpontaneousMessagePacket.TYPE, ReplySpontaneousMessagePacket.STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(ReplySpontaneousMessagePacket.TYPE, (payload, context) -> payload.handle(context.player()));
        PayloadTypeRegistry.serverboundPlay().register(RequestContactsPacket.TYPE, RequestContactsPacket.STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(RequestContactsPacket.TYPE, (payload, context) -> payload.handle(context.player()));
        PayloadTypeRegistry.serverboundPlay().register(RequestInboxPacket.TYPE, RequestInboxPacket.STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(RequestInboxPacket.TYPE, (payload, context) -> payload.handle(context.player()));
        PayloadTypeRegistry.serverboundPlay().register(RequestOpenContactPacket.TYPE, RequestOpenContactPacket.STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(RequestOpenContactPacket.TYPE, (payload, context) -> payload.handle(context.player()));
        PayloadTypeRegistry.serverboundPlay().register(RequestSocialHomePacket.TYPE, RequestSocialHomePacket.STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(RequestSocialHomePacket.TYPE, (payload, context) -> payload.handle(context.player()));
        PayloadTypeRegistry.serverboundPlay().register(RequestSocialSettingsPacket.TYPE, RequestSocialSettingsPacket.STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(RequestSocialSettingsPacket.TYPE, (payload, context) -> payload.handle(context.player()));
        PayloadTypeRegistry.serverboundPlay().register(SocialInteractPacket.TYPE, SocialInteractPacket.STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(SocialInteractPacket.TYPE, (payload, context) -> payload.handle(context.player()));
        PayloadTypeRegistry.clientboundPlay().register(SyncMorphPacket.TYPE, SyncMorphPacket.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SyncSocialSettingsPacket.TYPE, SyncSocialSettingsPacket.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ToggleContactFavoritePacket.TYPE, ToggleContactFavoritePacket.STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(ToggleContactFavoritePacket.TYPE, (payload, context) -> payload.handle(context.player()));
        PayloadTypeRegistry.serverboundPlay().register(UpdateSocialSettingsPacket.TYPE, UpdateSocialSettingsPacket.STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(UpdateSocialSettingsPacket.TYPE, (payload, context) -> payload.handle(context.player()));
    }

    /**
     * The private constructor blocks instantiation, since the class holds only static state and
     * methods.
     */
    private ModMessages() {}
}
