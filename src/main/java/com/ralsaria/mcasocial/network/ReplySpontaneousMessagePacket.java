/*
 * Applies a player's reply to a spontaneous message from a contact. The packet carries the message
 * id, a choice and an interface type. On the server, handle requires a social device in hand and
 * looks for a matching delivered, unreplied message. It then records the reply with a due tick for
 * the contact's answer. Choice 0 is a warm reply that also adds one affinity, choice 1 a brief
 * reply, and choice 2 records the reply silently with no response key, sound or chat line.
 */
package com.ralsaria.mcasocial.network;

import com.ralsaria.mcasocial.social.ContactRosterService;
import com.ralsaria.mcasocial.social.DeceasedVillagers;
import com.ralsaria.mcasocial.social.SocialAccess;
import com.ralsaria.mcasocial.social.SocialContact;
import com.ralsaria.mcasocial.social.SocialDialogue;
import com.ralsaria.mcasocial.social.SocialInterfaceSounds;
import com.ralsaria.mcasocial.social.SocialInterfaceType;
import com.ralsaria.mcasocial.social.SocialRelationshipService;
import com.ralsaria.mcasocial.social.SpontaneousSocialMessage;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class ReplySpontaneousMessagePacket implements CustomPacketPayload {
    public static final Type<ReplySpontaneousMessagePacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("mcasocial", "reply_spontaneous"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ReplySpontaneousMessagePacket> STREAM_CODEC = StreamCodec.ofMember(
            (packet, buf) -> packet.toBytes(buf),
            buf -> new ReplySpontaneousMessagePacket(buf)
    );

    private final UUID messageId;
    /**
     * 0 means warm, 1 brief, 2 silent; handle ignores any other value.
     */
    private final int choice;
    private final int interfaceType;

    @Override
    public Type<ReplySpontaneousMessagePacket> type() {
        return TYPE;
    }

    public ReplySpontaneousMessagePacket(UUID messageId, int choice, int interfaceType) {
        this.messageId = messageId;
        this.choice = choice;
        this.interfaceType = SocialInterfaceType.normalize(interfaceType);
    }

    public ReplySpontaneousMessagePacket(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads follow the UUID, int, int order
        // that toBytes writes.
        this(buf.readUUID(), buf.readInt(), buf.readInt());
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeUUID(messageId);
        buf.writeInt(choice);
        buf.writeInt(interfaceType);
    }

    public void handle(ServerPlayer player) {
        if (player == null || choice < 0 || choice > 2) return;
        // The same device check as the contacts request applies: a device in either hand.
        if (!RequestContactsPacket.hasSocialDevice(player)) return;
        SocialAccess.contacts(player).ifPresent(contacts -> {
            // Only a delivered, not yet replied message qualifies, so a repeated packet for the
            // same id does nothing.
            SpontaneousSocialMessage message = contacts.getSpontaneousMessages().stream()
                    .filter(m -> m.id().equals(messageId) && m.delivered() && !m.replied())
                    .findFirst()
                    .orElse(null);
            if (message == null) return;
            SocialContact contact = contacts.getContact(message.contactUuid());
            // Stops if the contact has left the roster or is recorded as deceased on this server.
            if (contact == null || DeceasedVillagers.get(player.level().getServer()).contains(message.contactUuid())) return;
            String replyType = choice == 0 ? "warm" : "brief";
            int line = choice == 2
                    ? 1
                    : SocialDialogue.next(contact, "message_reply." + replyType, 3);
            String responseKey = choice == 2 ? "" : SocialDialogue.responseKey(contact, replyType, line);
            // Per-message reaction delay of 20 to 60 ticks on top of the delivery delay
            int variance = Math.floorMod(message.id().hashCode(), 41);
            // Overworld time gives one clock whatever dimension the player is in; at game time
            // 1000 with a 200-tick delivery delay and variance 36, the reply is due at 1256.
            long replyDueTick = player.level().getServer().overworld().getGameTime()
                    + contacts.getDeliveryDelayMode().delayTicks(interfaceType)
                    + 20 + variance;
            // A null result means the reply was not recorded, so no affinity, sound or chat
            // follows.
            if (contacts.replyToSpontaneousMessage(messageId, responseKey, replyDueTick) == null) return;
            if (choice == 0) {
                // For a loaded entity, relationship resolution must succeed or the affinity gain
                // is skipped, although the reply stays recorded; for an unloaded contact,
                // milestones are initialized on the stored record instead.
                Entity loaded = ContactRosterService.findLoaded(player.level().getServer(), contact.getUuid());
                if (loaded != null) {
                    if (SocialRelationshipService.resolve(player, loaded, false) == null) return;
                } else {
                    contact.getSocialMemory().milestones().initialize(contact);
                }
                contact.setAffinity(contact.getAffinity() + 1);
                // The change was made only on the stored contact, so it is flagged as pending
                // sync.
                if (loaded == null) contact.setPendingSync(true);
            }
            // Only visible replies play the sent sound and echo the player's line in chat as
            // "[name] text".
            if (choice != 2) {
                SocialInterfaceSounds.playSent(player, interfaceType);
                player.sendSystemMessage(Component.literal("[").append(player.getDisplayName()).append("] ")
                        .append(SocialDialogue.playerReply(player, contact, replyType, line)));
            }
        });
    }
}
