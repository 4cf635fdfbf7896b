/*
 * Defines an empty request message with the id mcasocial:request_social_settings. The request
 * carries no data. Handling it captures the given player's current social settings with
 * SocialSettingsState.capture. It then sends that snapshot back to the same player in a
 * SyncSocialSettingsPacket through ModMessages.sendToPlayer.
 */
package com.ralsaria.mcasocial.network;

import com.ralsaria.mcasocial.social.SocialSettingsState;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class RequestSocialSettingsPacket implements CustomPacketPayload {
    public static final Type<RequestSocialSettingsPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("mcasocial", "request_social_settings"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestSocialSettingsPacket> STREAM_CODEC = StreamCodec.ofMember(
            (packet, buf) -> packet.toBytes(buf),
            RequestSocialSettingsPacket::new
    );

    @Override
    public Type<RequestSocialSettingsPacket> type() {
        return TYPE;
    }

    public RequestSocialSettingsPacket() {
    }

    /**
     * The decoder reads no bytes and toBytes writes none, so an encode followed by a decode works
     * on an empty payload.
     */
    public RequestSocialSettingsPacket(FriendlyByteBuf ignored) {
    }

    public void toBytes(FriendlyByteBuf ignored) {
    }

    public void handle(ServerPlayer player) {
        // A null player ends handling with no reply and no exception.
        if (player == null) return;
        ModMessages.sendToPlayer(new SyncSocialSettingsPacket(SocialSettingsState.capture(player)), player);
    }
}
