/*
 * Server-to-client payload for the inbox screen. It holds outgoing Entry rows with a contact name,
 * action, interface type and seconds left. It also holds IncomingEntry rows that add ids, dialogue
 * and greeting keys and a replied flag. Both lists are capped at MAX_ENTRIES on construction and
 * on decoding. toBytes writes the outgoing list, the incoming list, then the interface type and
 * delay mode, and the buffer constructor reads them back in that order.
 */
package com.ralsaria.mcasocial.network;

import com.ralsaria.mcasocial.social.DeliveryDelayMode;
import com.ralsaria.mcasocial.social.SocialInterfaceType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class OpenInboxScreenPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<OpenInboxScreenPacket> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("mcasocial", "open_inbox"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenInboxScreenPacket> STREAM_CODEC =
            StreamCodec.ofMember((p, b) -> p.toBytes(b), buf -> new OpenInboxScreenPacket(buf));
    /**
     * Applies to each list separately, so a packet can hold up to 32 outgoing plus 32 incoming
     * rows.
     */
    private static final int MAX_ENTRIES = 32;
    private static final int MAX_TEXT_LENGTH = 128;

    @Override
    public Type<OpenInboxScreenPacket> type() { return TYPE; }

    public final List<Entry> entries;
    public final List<IncomingEntry> incomingEntries;
    public final int interfaceType;
    public final DeliveryDelayMode delayMode;

    public OpenInboxScreenPacket(List<Entry> entries, List<IncomingEntry> incomingEntries, int interfaceType, DeliveryDelayMode delayMode) {
        this.entries = entries.stream().limit(MAX_ENTRIES).toList();
        this.incomingEntries = incomingEntries.stream().limit(MAX_ENTRIES).toList();
        this.interfaceType = SocialInterfaceType.normalize(interfaceType);
        // A null delay mode becomes SHORT, so toBytes can always write an ordinal.
        this.delayMode = delayMode == null ? DeliveryDelayMode.SHORT : delayMode;
    }

    public OpenInboxScreenPacket(FriendlyByteBuf buffer) {
        // A count of 50 reads only 32 rows, and a negative count reads none. Each list has its own
        // count prefix, so the incoming section begins right after the last outgoing row.
        int size = Math.min(buffer.readInt(), MAX_ENTRIES);
        List<Entry> decoded = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            decoded.add(new Entry(
                    buffer.readUtf(MAX_TEXT_LENGTH),
                    buffer.readUtf(MAX_TEXT_LENGTH),
                    SocialInterfaceType.normalize(buffer.readInt()),
                    Math.max(0, buffer.readInt())));
        }
        this.entries = decoded;
        int incomingSize = Math.min(buffer.readInt(), MAX_ENTRIES);
        List<IncomingEntry> incoming = new ArrayList<>();
        for (int i = 0; i < incomingSize; i++) {
            incoming.add(new IncomingEntry(
                    buffer.readUUID(),
                    buffer.readUUID(),
                    buffer.readUtf(MAX_TEXT_LENGTH),
                    buffer.readUtf(MAX_TEXT_LENGTH),
                    buffer.readUtf(MAX_TEXT_LENGTH),
                    SocialInterfaceType.normalize(buffer.readInt()),
                    Math.max(0, buffer.readInt()),
                    buffer.readBoolean()));
        }
        this.incomingEntries = incoming;
        this.interfaceType = SocialInterfaceType.normalize(buffer.readInt());
        // The delay mode travels as its ordinal and is mapped back through
        // DeliveryDelayMode.fromOrdinal.
        this.delayMode = DeliveryDelayMode.fromOrdinal(buffer.readInt());
    }

    public void toBytes(FriendlyByteBuf buffer) {
        // Both constructors already limit the list to MAX_ENTRIES, so the size written here stays
        // within what the reader accepts.
        buffer.writeInt(this.entries.size());
        for (Entry entry : this.entries) {
            buffer.writeUtf(entry.contactName());
            buffer.writeUtf(entry.action());
            buffer.writeInt(entry.interfaceType());
            buffer.writeInt(entry.remainingSeconds());
        }
        buffer.writeInt(this.incomingEntries.size());
        for (IncomingEntry entry : this.incomingEntries) {
            buffer.writeUUID(entry.id());
            buffer.writeUUID(entry.contactUuid());
            buffer.writeUtf(entry.contactName());
            buffer.writeUtf(entry.dialogueKey());
            buffer.writeUtf(entry.greetingKey());
            buffer.writeInt(entry.interfaceType());
            buffer.writeInt(entry.remainingSeconds());
            buffer.writeBoolean(entry.replied());
        }
        buffer.writeInt(this.interfaceType);
        buffer.writeInt(this.delayMode.ordinal());
    }

    /**
     * One outgoing row. After decoding, interfaceType is normalized and remainingSeconds is at
     * least 0.
     */
    public record Entry(String contactName, String action, int interfaceType, int remainingSeconds) {
    }

    /**
     * One incoming row. Both UUIDs are sent raw, and the three strings are each limited to
     * MAX_TEXT_LENGTH when decoded.
     */
    public record IncomingEntry(UUID id, UUID contactUuid, String contactName, String dialogueKey, String greetingKey, int interfaceType, int remainingSeconds, boolean replied) {
    }
}
