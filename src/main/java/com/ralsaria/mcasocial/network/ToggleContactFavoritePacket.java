/*
 * Sets or clears the favorite flag on one of the sending player's saved contacts. The payload is a
 * contact UUID followed by a boolean. On the server, handle requires the social device checked by
 * RequestContactsPacket, looks the contact up in the player's contact store, changes the flag and
 * stores the contact again with addOrUpdate. Unknown UUIDs and players without a contact store are
 * ignored without a reply.
 */
package com.ralsaria.mcasocial.network;

import com.ralsaria.mcasocial.social.SocialAccess;
import com.ralsaria.mcasocial.social.SocialContact;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public class ToggleContactFavoritePacket implements CustomPacketPayload {
    public static final Type<ToggleContactFavoritePacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("mcasocial", "toggle_contact_favorite"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleContactFavoritePacket> STREAM_CODEC =
            StreamCodec.ofMember(
                    (pkt, buf) -> pkt.toBytes(buf),
                    buf -> new ToggleContactFavoritePacket(buf)
            );

    @Override
    public Type<ToggleContactFavoritePacket> type() {
        return TYPE;
    }

    private final UUID contactUuid;
    private final boolean favorite;

    public ToggleContactFavoritePacket(UUID contactUuid, boolean favorite) {
        this.contactUuid = contactUuid;
        this.favorite = favorite;
    }

    public ToggleContactFavoritePacket(FriendlyByteBuf buf) {
        this.contactUuid = buf.readUUID();
        this.favorite = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeUUID(contactUuid);
        buf.writeBoolean(favorite);
    }

    public void handle(ServerPlayer player) {
        if (player == null || !RequestContactsPacket.hasSocialDevice(player)) return;
        // The flag is set to the value sent rather than flipped, so a repeated packet leaves the
        // same state.
        SocialAccess.contacts(player).ifPresent(contacts -> {
            SocialContact contact = contacts.getContact(contactUuid);
            if (contact == null) return;
            contact.setFavorite(favorite);
            contacts.addOrUpdate(contact);
        });
    }
}
