/*
 * Handles a request for the contact list. handle lets the request through only when the player
 * holds a social device in either hand; sendContacts then refreshes the roster and sends back an
 * OpenContactsScreenPacket with the contacts and the requested interface type. The static helpers
 * serve other handlers too; the reply packet uses hasSocialDevice as its own gate.
 */
package com.ralsaria.mcasocial.network;

import com.ralsaria.mcasocial.social.ContactRosterService;
import com.ralsaria.mcasocial.social.SocialAccess;
import com.ralsaria.mcasocial.social.SocialDevices;
import com.ralsaria.mcasocial.social.SocialInterfaceType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class RequestContactsPacket implements CustomPacketPayload {
    public static final Type<RequestContactsPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("mcasocial", "request_contacts"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestContactsPacket> STREAM_CODEC = StreamCodec.ofMember(
            (packet, buf) -> packet.toBytes(buf),
            buf -> new RequestContactsPacket(buf)
    );

    /**
     * This normalized value is the only field on the wire.
     */
    private final int interfaceType;

    @Override
    public Type<RequestContactsPacket> type() {
        return TYPE;
    }

    public RequestContactsPacket(int interfaceType) {
        this.interfaceType = SocialInterfaceType.normalize(interfaceType);
    }

    public RequestContactsPacket(FriendlyByteBuf buf) {
        this.interfaceType = SocialInterfaceType.normalize(buf.readInt());
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(interfaceType);
    }

    public void handle(ServerPlayer player) {
        if (player == null || !hasSocialDevice(player)) return;
        sendContacts(player, interfaceType);
    }

    /**
     * Public and static so server code can push the list without an incoming request. It does
     * nothing when SocialAccess has no contact data for the player. The refresh runs before the
     * send, so the packet holds the current roster.
     */
    public static void sendContacts(ServerPlayer player, int interfaceType) {
        SocialAccess.contacts(player).ifPresent(contacts -> {
            ContactRosterService.refresh(player, contacts);
            ModMessages.sendToPlayer(new OpenContactsScreenPacket(contacts.getContacts(), interfaceType), player);
        });
    }

    public static boolean hasSocialDevice(ServerPlayer player) {
        // Either hand is enough; the main hand is checked first.
        return isSocialDevice(player.getMainHandItem()) || isSocialDevice(player.getOffhandItem());
    }

    private static boolean isSocialDevice(ItemStack stack) {
        return SocialDevices.isDevice(stack);
    }
}
