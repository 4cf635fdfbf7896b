/*
 * Carries one contact's social state from sender to receiver as a custom payload: relationship
 * scores, age and family flags, interface style, an optional remote contact id, and
 * gift-preference knowledge. Every field-based constructor chains into the widest one, which fills
 * defaults, normalizes and clamps values. The buffer constructor reads fields back in exactly the
 * order toBytes writes them. STREAM_CODEC joins those two, and TYPE names the payload for
 * registration.
 */
package com.ralsaria.mcasocial.network;

import com.ralsaria.mcasocial.social.SocialAgeStage;
import com.ralsaria.mcasocial.social.SocialInterfaceType;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

// Paquete enviado del servidor al cliente para abrir el Celu Social
public class OpenSocialScreenPacket implements CustomPacketPayload {
    /**
     * Both sides must agree on this namespace and path, or the payload cannot be matched to its
     * handler.
     */
    public static final Type<OpenSocialScreenPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("mcasocial", "open_social_screen"));

    /**
     * Encoding and decoding must stay symmetrical field by field, because the codec simply pairs
     * toBytes with the buffer constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenSocialScreenPacket> STREAM_CODEC = StreamCodec.ofMember(
        (packet, buf) -> packet.toBytes(buf),
        buf -> new OpenSocialScreenPacket(buf)
    );

    public final int entityId;
    public final String nombre;
    public final String personalidad;
    public final int afinidad;
    public final int romance;
    public final int trust;
    public final boolean isBaby;
    public final boolean isMinor;
    public final boolean isFamily;
    public final boolean isSpouse;
    public final SocialAgeStage ageStage;
    public final int interfaceType;
    /**
     * Derived rather than passed in, true exactly when contactUuid is non-null; on the wire it
     * doubles as the presence flag for the UUID.
     */
    public final boolean remoteContact;
    public final UUID contactUuid;
    /**
     * Clamped to 0..4 on both construction paths, so 7 becomes 4 and -2 becomes 0.
     */
    public final int knowledgeLevel;
    public final String favoriteGiftCategory;
    public final String likedGiftCategory;
    public final String dislikedGiftCategory;
    /**
     * These caps apply only when decoding; toBytes writes with no such limit, so senders must keep
     * names within 128 and personalities within 64 characters or readUtf throws on the receiver.
     */
    private static final int MAX_NAME_LENGTH = 128;
    private static final int MAX_PERSONALITY_LENGTH = 64;

    @Override
    public Type<OpenSocialScreenPacket> type() {
        return TYPE;
    }

    /**
     * Shortest form: trust defaults to 8, the age stage is derived from isBaby and isMinor, and
     * the null UUID makes the contact non-remote.
     */
    public OpenSocialScreenPacket(int entityId, String nombre, String personalidad, int afinidad, int romance,
                                  boolean isBaby, boolean isMinor, boolean isFamily, boolean isSpouse, int interfaceType) {
        this(entityId, nombre, personalidad, afinidad, romance, 8, isBaby, isMinor, isFamily, isSpouse,
                SocialAgeStage.fromFlags(isBaby, isMinor), interfaceType, null);
    }

    /**
     * Same defaults as above, but a non-null contactUuid marks the packet as a remote contact.
     */
    public OpenSocialScreenPacket(int entityId, String nombre, String personalidad, int afinidad, int romance,
                                  boolean isBaby, boolean isMinor, boolean isFamily, boolean isSpouse, int interfaceType,
                                  UUID contactUuid) {
        this(entityId, nombre, personalidad, afinidad, romance, 8, isBaby, isMinor, isFamily, isSpouse,
                SocialAgeStage.fromFlags(isBaby, isMinor), interfaceType, contactUuid);
    }

    /**
     * Lets trust and age stage be given explicitly; knowledge level then defaults to 0 and all
     * three gift categories to empty strings.
     */
    public OpenSocialScreenPacket(int entityId, String nombre, String personalidad, int afinidad, int romance, int trust,
                                  boolean isBaby, boolean isMinor, boolean isFamily, boolean isSpouse, SocialAgeStage ageStage,
                                  int interfaceType, UUID contactUuid) {
        this(entityId, nombre, personalidad, afinidad, romance, trust, isBaby, isMinor, isFamily, isSpouse, ageStage, interfaceType,
                contactUuid, 0, "", "", "");
    }

    public OpenSocialScreenPacket(int entityId, String nombre, String personalidad, int afinidad, int romance, int trust,
                                  boolean isBaby, boolean isMinor, boolean isFamily, boolean isSpouse, SocialAgeStage ageStage,
                                  int interfaceType, UUID contactUuid, int knowledgeLevel,
                                  String favoriteGiftCategory, String likedGiftCategory, String dislikedGiftCategory) {
        this.entityId = entityId;
        // Name and personality are stored as given, and toBytes writes them directly, so callers
        // must pass non-null values.
        this.nombre = nombre;
        this.personalidad = personalidad;
        this.afinidad = afinidad;
        this.romance = romance;
        this.trust = trust;
        this.isBaby = isBaby;
        this.isMinor = isMinor;
        this.isFamily = isFamily;
        this.isSpouse = isSpouse;
        // A null stage falls back to one derived from the flags, so toBytes can always call
        // ordinal().
        this.ageStage = ageStage != null ? ageStage : SocialAgeStage.fromFlags(isBaby, isMinor);
        // Normalized here and again on decode, so both construction paths hold the same normalized
        // value.
        this.interfaceType = SocialInterfaceType.normalize(interfaceType);
        this.remoteContact = contactUuid != null;
        this.contactUuid = contactUuid;
        this.knowledgeLevel = Math.max(0, Math.min(4, knowledgeLevel));
        // Null categories become "" so toBytes never writes a null string.
        this.favoriteGiftCategory = favoriteGiftCategory == null ? "" : favoriteGiftCategory;
        this.likedGiftCategory = likedGiftCategory == null ? "" : likedGiftCategory;
        this.dislikedGiftCategory = dislikedGiftCategory == null ? "" : dislikedGiftCategory;
    }

    public OpenSocialScreenPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.nombre = buf.readUtf(MAX_NAME_LENGTH);
        this.personalidad = buf.readUtf(MAX_PERSONALITY_LENGTH);
        this.afinidad = buf.readInt();
        this.romance = buf.readInt();
        this.trust = buf.readInt();
        this.isBaby = buf.readBoolean();
        this.isMinor = buf.readBoolean();
        this.isFamily = buf.readBoolean();
        this.isSpouse = buf.readBoolean();
        // The stage travels as its ordinal, so reordering SocialAgeStage constants changes what
        // received values mean.
        this.ageStage = SocialAgeStage.fromOrdinal(buf.readInt());
        this.interfaceType = SocialInterfaceType.normalize(buf.readInt());
        this.remoteContact = buf.readBoolean();
        // The UUID is on the wire only when the preceding flag is true, so the flag must be read
        // first.
        this.contactUuid = this.remoteContact ? buf.readUUID() : null;
        this.knowledgeLevel = Math.max(0, Math.min(4, buf.readInt()));
        // Each gift category is capped at 32 characters on decode.
        this.favoriteGiftCategory = buf.readUtf(32);
        this.likedGiftCategory = buf.readUtf(32);
        this.dislikedGiftCategory = buf.readUtf(32);
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeUtf(nombre);
        buf.writeUtf(personalidad);
        buf.writeInt(afinidad);
        buf.writeInt(romance);
        buf.writeInt(trust);
        buf.writeBoolean(isBaby);
        buf.writeBoolean(isMinor);
        buf.writeBoolean(isFamily);
        buf.writeBoolean(isSpouse);
        buf.writeInt(ageStage.ordinal());
        buf.writeInt(interfaceType);
        buf.writeBoolean(remoteContact);
        // Written only for remote contacts, matching the conditional read in the buffer
        // constructor.
        if (remoteContact) {
            buf.writeUUID(contactUuid);
        }
        buf.writeInt(knowledgeLevel);
        buf.writeUtf(favoriteGiftCategory);
        buf.writeUtf(likedGiftCategory);
        buf.writeUtf(dislikedGiftCategory);
    }
}
