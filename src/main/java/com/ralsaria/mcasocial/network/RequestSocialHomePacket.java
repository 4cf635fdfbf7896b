package com.ralsaria.mcasocial.network;

import com.ralsaria.mcasocial.social.SocialAccess;
import com.ralsaria.mcasocial.social.SocialInterfaceType;
import com.ralsaria.mcasocial.social.SocialSettingsState;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client request for the social home screen. The reply carries the interface type, a badge count
 * and the current settings.
 */
public final class RequestSocialHomePacket implements CustomPacketPayload {

    public static final Type<RequestSocialHomePacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("mcasocial", "request_social_home"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestSocialHomePacket> STREAM_CODEC =
            StreamCodec.ofMember(RequestSocialHomePacket::toBytes, RequestSocialHomePacket::new);

    private final int interfaceType;

    @Override
    public Type<RequestSocialHomePacket> type() {
        return TYPE;
    }

    public RequestSocialHomePacket(int interfaceType) {
        this.interfaceType = SocialInterfaceType.normalize(interfaceType);
    }

    public RequestSocialHomePacket(FriendlyByteBuf buffer) {
        this(buffer.readInt());
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.writeInt(interfaceType);
    }

    public void handle(ServerPlayer player) {
        // Fabric runs the receiver on the server thread, so contacts and settings are read there,
        // not on the network thread.
        // A player without the social device, or a missing player, gets no reply.
        if (player == null || !RequestContactsPacket.hasSocialDevice(player)) {
            return;
        }
        // Badge count: pending outgoing actions plus unreplied incoming messages
        SocialAccess.contacts(player).ifPresent(contacts -> ModMessages.sendToPlayer(new OpenSocialHomeScreenPacket(
                interfaceType,
                contacts.getPendingActions().size()
                        + (int) contacts.getSpontaneousMessages().stream().filter(message -> !message.replied()).count(),
                SocialSettingsState.capture(player)
        ), player));
    }
}
