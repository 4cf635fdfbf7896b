/*
 * Server-to-client payload carrying a snapshot of the player's social contacts and the interface
 * type to show them with. The object constructor keeps at most MAX_CONTACTS, mapping each through
 * SocialContact::copy. toBytes writes a count and then each contact's fields. The buffer
 * constructor reads them back in exactly that order, rebuilding each SocialContact through its
 * setters and updateIdentity, so any change to the field list must be made in both places
 * together.
 */
package com.ralsaria.mcasocial.network;

import com.ralsaria.mcasocial.social.SocialAgeStage;
import com.ralsaria.mcasocial.social.SocialContact;
import com.ralsaria.mcasocial.social.SocialInterfaceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class OpenContactsScreenPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<OpenContactsScreenPacket> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("mcasocial", "open_contacts_screen"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenContactsScreenPacket> STREAM_CODEC =
            StreamCodec.ofMember((p, b) -> p.toBytes(b), buf -> new OpenContactsScreenPacket(buf));
    /**
     * Decoding clamps the contact count to this value, and readUtf rejects names or personalities
     * longer than their limits.
     */
    private static final int MAX_CONTACTS = 128;
    private static final int MAX_NAME_LENGTH = 128;
    private static final int MAX_PERSONALITY_LENGTH = 64;

    @Override
    public Type<OpenContactsScreenPacket> type() { return TYPE; }

    public final List<SocialContact> contacts;
    public final int interfaceType;

    public OpenContactsScreenPacket(Collection<SocialContact> contacts, int interfaceType) {
        // Stream.toList gives an unmodifiable list, and limit drops any contacts past MAX_CONTACTS
        // in the collection's iteration order.
        this.contacts = contacts.stream().limit(MAX_CONTACTS).map(SocialContact::copy).toList();
        this.interfaceType = SocialInterfaceType.normalize(interfaceType);
    }

    public OpenContactsScreenPacket(FriendlyByteBuf buffer) {
        // Clamping with min means a count of 200 still reads only 128 entries, and a negative
        // count reads none.
        int size = Math.min(buffer.readInt(), MAX_CONTACTS);
        List<SocialContact> loadedContacts = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            UUID uuid = buffer.readUUID();
            String name = buffer.readUtf(MAX_NAME_LENGTH);
            String personality = buffer.readUtf(MAX_PERSONALITY_LENGTH);
            SocialContact contact = new SocialContact(uuid, name, personality);
            contact.setAffinity(buffer.readInt());
            contact.setRomance(buffer.readInt());
            contact.setTrust(buffer.readInt());
            boolean baby = buffer.readBoolean();
            boolean minor = buffer.readBoolean();
            // Age stage travels as its enum ordinal, so reordering the SocialAgeStage constants
            // would change what received values mean.
            SocialAgeStage ageStage = SocialAgeStage.fromOrdinal(buffer.readInt());
            boolean family = buffer.readBoolean();
            boolean spouse = buffer.readBoolean();
            // The last-seen game time is read inline as the final argument, which keeps it in its
            // wire position right after the spouse flag.
            contact.updateIdentity(name, personality, baby, minor, ageStage, family, spouse, buffer.readLong());
            contact.setFavorite(buffer.readBoolean());
            contact.setKnowledgeLevel(buffer.readInt());
            // Favorite, liked and disliked gift categories, in write order, each limited to 32
            // characters.
            contact.setGiftProfile(buffer.readUtf(32), buffer.readUtf(32), buffer.readUtf(32));
            loadedContacts.add(contact);
        }
        this.contacts = loadedContacts;
        this.interfaceType = SocialInterfaceType.normalize(buffer.readInt());
    }

    public void toBytes(FriendlyByteBuf buffer) {
        // Capping again here keeps the written count equal to the number of entries that follow
        // it.
        int count = Math.min(this.contacts.size(), MAX_CONTACTS);
        buffer.writeInt(count);
        for (int i = 0; i < count; i++) {
            SocialContact contact = this.contacts.get(i);
            buffer.writeUUID(contact.getUuid());
            // A null name or personality goes out as an empty string, so every entry still holds a
            // string at this position.
            buffer.writeUtf(contact.getName() == null ? "" : contact.getName());
            buffer.writeUtf(contact.getPersonality() == null ? "" : contact.getPersonality());
            buffer.writeInt(contact.getAffinity());
            buffer.writeInt(contact.getRomance());
            buffer.writeInt(contact.getTrust());
            buffer.writeBoolean(contact.isBaby());
            buffer.writeBoolean(contact.isMinor());
            buffer.writeInt(contact.getAgeStage().ordinal());
            buffer.writeBoolean(contact.isFamily());
            buffer.writeBoolean(contact.isSpouse());
            buffer.writeLong(contact.getLastSeenGameTime());
            buffer.writeBoolean(contact.isFavorite());
            buffer.writeInt(contact.getKnowledgeLevel());
            buffer.writeUtf(contact.getFavoriteGiftCategory());
            buffer.writeUtf(contact.getLikedGiftCategory());
            buffer.writeUtf(contact.getDislikedGiftCategory());
        }
        buffer.writeInt(this.interfaceType);
    }
}
