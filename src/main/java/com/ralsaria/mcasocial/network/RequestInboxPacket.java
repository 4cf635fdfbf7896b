/*
 * Carries a client's request for the inbox and answers it on the server. The handler checks that
 * the player holds a social device, refreshes the contact roster, then builds and sends one reply
 * packet. That reply lists pending outgoing actions with countdowns and the spontaneous messages
 * from known contacts, plus the interface type and the delivery delay mode. The int constructor
 * normalizes the interface type, and the buffer constructor goes through it, so values read off
 * the wire are normalized too.
 */
package com.ralsaria.mcasocial.network;

import com.ralsaria.mcasocial.social.ContactRosterService;
import com.ralsaria.mcasocial.social.ISocialContacts;
import com.ralsaria.mcasocial.social.PendingSocialAction;
import com.ralsaria.mcasocial.social.SocialAccess;
import com.ralsaria.mcasocial.social.SocialContact;
import com.ralsaria.mcasocial.social.SocialInterfaceType;
import com.ralsaria.mcasocial.social.SpontaneousMessageService;
import com.ralsaria.mcasocial.social.SpontaneousSocialMessage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public class RequestInboxPacket implements CustomPacketPayload {

    public static final Type<RequestInboxPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("mcasocial", "request_inbox"));
    /**
     * Encodes through toBytes and decodes through the buffer constructor; the payload is one int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestInboxPacket> STREAM_CODEC =
            StreamCodec.ofMember(RequestInboxPacket::toBytes, RequestInboxPacket::new);

    private final int interfaceType;

    @Override
    public Type<RequestInboxPacket> type() {
        return TYPE;
    }

    public RequestInboxPacket(int interfaceType) {
        this.interfaceType = SocialInterfaceType.normalize(interfaceType);
    }

    public RequestInboxPacket(FriendlyByteBuf buf) {
        this(buf.readInt());
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(interfaceType);
    }

    public void handle(ServerPlayer player) {
        // A missing player, or one without the social device, gets no reply at all.
        if (player == null || !RequestContactsPacket.hasSocialDevice(player)) {
            return;
        }

        SocialAccess.contacts(player).ifPresent(contacts -> {
            // The roster is refreshed first, so the inbox is built from the refreshed contacts.
            ContactRosterService.refresh(player, contacts);
            sendInbox(player, contacts, interfaceType);
        });
    }

    static void sendInbox(ServerPlayer player, ISocialContacts contacts, int interfaceType) {
        List<OpenInboxScreenPacket.Entry> entries = new ArrayList<>();
        List<OpenInboxScreenPacket.IncomingEntry> incomingEntries = new ArrayList<>();
        long now = player.level().getGameTime();
        for (PendingSocialAction pending : contacts.getPendingActions()) {
            SocialContact contact = contacts.getContact(pending.contactUuid());
            // A pending action whose contact is no longer stored is still listed, with an empty
            // name.
            String name = contact == null ? "" : contact.getName();
            // Converts ticks to whole seconds, rounding up and never going below zero: 25 ticks
            // left gives ceil(1.25) = 2, and a time already passed gives 0.
            int secondsRemaining = Math.max(0, (int) Math.ceil((pending.deliveryGameTime() - now) / 20.0));
            entries.add(new OpenInboxScreenPacket.Entry(
                    name,
                    pending.action(),
                    pending.interfaceType(),
                    secondsRemaining));
        }
        // Message countdowns use the overworld clock, while the pending actions above use the
        // player's own level clock.
        long messageNow = player.level().getServer().overworld().getGameTime();
        List<SpontaneousSocialMessage> messages = contacts.getSpontaneousMessages();
        // Newest messages first
        for (int index = messages.size() - 1; index >= 0; index--) {
            SpontaneousSocialMessage message = messages.get(index);
            SocialContact contact = contacts.getContact(message.contactUuid());
            if (contact == null) {
                // Unlike pending actions, messages from contacts that are not stored are dropped.
                continue;
            }
            // Delivered messages show 0. An undelivered one shows at least 1 even when overdue: 5
            // ticks late gives ceil(-0.25) = 0, which is raised to 1.
            int secondsRemaining = message.delivered()
                    ? 0
                    : Math.max(1, (int) Math.ceil((message.deliveryGameTime() - messageNow) / 20.0));
            incomingEntries.add(new OpenInboxScreenPacket.IncomingEntry(
                    message.id(),
                    message.contactUuid(),
                    contact.getName(),
                    message.dialogueKey(),
                    SpontaneousMessageService.greetingKey(player, contact, message.id()),
                    message.interfaceType(),
                    secondsRemaining,
                    message.replied()));
        }

        // The reply echoes the requested interface type and adds the contacts' delivery delay
        // mode.
        ModMessages.sendToPlayer(new OpenInboxScreenPacket(
                entries,
                incomingEntries,
                interfaceType,
                contacts.getDeliveryDelayMode()
        ), player);
    }
}
