/*
 * A serverbound record that asks the server to remove a contact. Its compact constructor
 * normalises `interfaceType`, so both direct construction and decoding pass through it. `handle`
 * requires a social device and resends the contact list for that interface type only when `forget`
 * reports that something was removed.
 */
package com.ralsaria.mcasocial.network;

import com.ralsaria.mcasocial.social.SocialContactHelper;
import com.ralsaria.mcasocial.social.SocialInterfaceType;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public record DeleteContactPacket(UUID contactUuid, int interfaceType) implements CustomPacketPayload {
    public static final Type<DeleteContactPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("mcasocial", "delete_contact"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DeleteContactPacket> STREAM_CODEC =
            StreamCodec.ofMember(DeleteContactPacket::toBytes, DeleteContactPacket::new);

    public DeleteContactPacket {
        interfaceType = SocialInterfaceType.normalize(interfaceType);
    }

    public DeleteContactPacket(FriendlyByteBuf buffer) {
        // Reads in the same order `toBytes` writes: the UUID first, then the int.
        this(buffer.readUUID(), buffer.readInt());
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.writeUUID(contactUuid);
        buffer.writeInt(interfaceType);
    }

    @Override
    public Type<DeleteContactPacket> type() {
        return TYPE;
    }

    public void handle(ServerPlayer player) {
        if (!RequestContactsPacket.hasSocialDevice(player)) {
            return;
        }
        // When `forget` returns false, nothing is sent back to the client.
        if (SocialContactHelper.forget(player, contactUuid)) {
            RequestContactsPacket.sendContacts(player, interfaceType);
        }
    }
}
