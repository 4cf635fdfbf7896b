/*
 * Handles a client's request to open one contact's social screen, after the same device check the
 * inbox uses. It first checks the server's deceased villagers. Such a contact is archived, the
 * player sees an overlay notice, and the contacts screen is reopened instead. Otherwise the
 * contact must be stored, and if its villager is loaded it must still resolve as a relationship
 * for this player; any failed check ends with no reply. On success one packet carries the stored
 * contact's stats, age flags and gift categories to the client.
 */
package com.ralsaria.mcasocial.network;

import com.ralsaria.mcasocial.social.ContactRosterService;
import com.ralsaria.mcasocial.social.DeceasedVillagers;
import com.ralsaria.mcasocial.social.GiftPreferenceProfile;
import com.ralsaria.mcasocial.social.SocialAccess;
import com.ralsaria.mcasocial.social.SocialContact;
import com.ralsaria.mcasocial.social.SocialInterfaceType;
import com.ralsaria.mcasocial.social.SocialRelationshipService;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class RequestOpenContactPacket implements CustomPacketPayload {

    public static final Type<RequestOpenContactPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("mcasocial", "request_open_contact"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestOpenContactPacket> STREAM_CODEC =
            StreamCodec.ofMember(RequestOpenContactPacket::toBytes, RequestOpenContactPacket::new);

    /**
     * Read straight from the buffer; unlike the interface type it is not normalized.
     */
    private final UUID contactUuid;
    private final int interfaceType;

    @Override
    public Type<RequestOpenContactPacket> type() {
        return TYPE;
    }

    public RequestOpenContactPacket(UUID contactUuid, int interfaceType) {
        this.contactUuid = contactUuid;
        this.interfaceType = SocialInterfaceType.normalize(interfaceType);
    }

    public RequestOpenContactPacket(FriendlyByteBuf buf) {
        this(buf.readUUID(), buf.readInt());
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeUUID(contactUuid);
        buf.writeInt(interfaceType);
    }

    public void handle(ServerPlayer player) {
        if (player == null || !RequestContactsPacket.hasSocialDevice(player)) {
            return;
        }

        SocialAccess.contacts(player).ifPresent(contacts -> {
            // This check does not depend on the contact still being stored, so the notice and the
            // list are sent in either case.
            if (DeceasedVillagers.get(player.level().getServer()).contains(contactUuid)) {
                contacts.archiveDeceasedContact(contactUuid);
                player.sendOverlayMessage(Component.translatable("chat.mcasocial.contacts.deceased"));
                // The contacts screen is rebuilt from the list read after archiving, with the
                // requested interface type.
                ModMessages.sendToPlayer(new OpenContactsScreenPacket(contacts.getContacts(), interfaceType), player);
                return;
            }
            SocialContact contact = contacts.getContact(contactUuid);
            if (contact == null) {
                // An unknown contact gets no reply.
                return;
            }
            // A loaded villager must still be resolvable as a relationship for this player
            Entity entity = ContactRosterService.findLoaded(player.level().getServer(), contactUuid);
            // When the villager is not loaded this check is skipped and the stored contact data is
            // used as it stands.
            if (entity != null && SocialRelationshipService.resolve(player, entity, false) == null) {
                return;
            }
            // Runs before the three gift category getters below are read into the packet.
            GiftPreferenceProfile.ensure(contact);
            // All values come from the stored contact, not from the loaded entity.
            ModMessages.sendToPlayer(new OpenSocialScreenPacket(
                    -1,
                    contact.getName(),
                    contact.getPersonality(),
                    contact.getAffinity(),
                    contact.getRomance(),
                    contact.getTrust(),
                    contact.isBaby(),
                    contact.isMinor(),
                    contact.isFamily(),
                    contact.isSpouse(),
                    contact.getAgeStage(),
                    interfaceType,
                    contact.getUuid(),
                    contact.getKnowledgeLevel(),
                    contact.getFavoriteGiftCategory(),
                    contact.getLikedGiftCategory(),
                    contact.getDislikedGiftCategory()
            ), player);
        });
    }
}
