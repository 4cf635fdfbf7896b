/*
 * Carries a client request to apply an action string to a contact, along with the interface type.
 * The wire order is UUID, string, int, and `toBytes` and the buffer constructor follow the same
 * order. Both constructors normalise the interface type. On the server, `handle` drops the request
 * if the player is missing, holds no social device, or sends an invalid action. It also drops
 * repeats of the same request within 500 ms, and otherwise hands the action to
 * `DelayedSocialActionService`.
 */
package com.ralsaria.mcasocial.network;

import com.ralsaria.mcasocial.social.DelayedSocialActionService;
import com.ralsaria.mcasocial.social.SocialActionService;
import com.ralsaria.mcasocial.social.SocialInterfaceType;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public class ContactInteractPacket implements CustomPacketPayload {
    public static final Type<ContactInteractPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("mcasocial", "contact_interact"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ContactInteractPacket> STREAM_CODEC =
            StreamCodec.ofMember(ContactInteractPacket::toBytes, ContactInteractPacket::new);

    private final UUID contactUuid;
    private final String action;
    private final int interfaceType;

    /**
     * Maximum length of the action string.
     */
    private static final int MAX_ACTION_LENGTH = 32;

    @Override
    public Type<ContactInteractPacket> type() {
        return TYPE;
    }

    public ContactInteractPacket(UUID contactUuid, String action, int interfaceType) {
        this.contactUuid = contactUuid;
        this.action = action;
        this.interfaceType = SocialInterfaceType.normalize(interfaceType);
    }

    public ContactInteractPacket(FriendlyByteBuf buffer) {
        this.contactUuid = buffer.readUUID();
        // Decoding fails for action strings longer than 32 characters.
        this.action = buffer.readUtf(MAX_ACTION_LENGTH);
        this.interfaceType = SocialInterfaceType.normalize(buffer.readInt());
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.writeUUID(contactUuid);
        buffer.writeUtf(action);
        buffer.writeInt(interfaceType);
    }

    public void handle(ServerPlayer player) {
        if (player == null || !RequestContactsPacket.hasSocialDevice(player)
                || !SocialActionService.isValidAction(action)) return;
        // Deduplication: prevent double-clicks on the GUI from submitting the same action twice
        String dedupKey = player.getUUID() + ":" + contactUuid + ":" + action + ":" + interfaceType;
        long now = System.currentTimeMillis();
        // Evicts every entry 500 ms or older on each call, so the shared map holds only recent
        // requests from all players.
        DEDUP_CACHE.values().removeIf(time -> (now - time) >= 500);
        Long lastTime = DEDUP_CACHE.get(dedupKey);
        if (lastTime != null && (now - lastTime) < 500) {
            return;
        }
        // Records the time before submitting, so a second identical packet arriving at once is
        // already seen as a duplicate.
        DEDUP_CACHE.put(dedupKey, now);
        DelayedSocialActionService.submit(player, contactUuid, action, interfaceType);
    }

    /**
     * Deduplication cache: key -> timestamp of last processed action.
     * Prevents double-clicks on the GUI from submitting the same action twice within 500ms.
     */
    private static final Map<String, Long> DEDUP_CACHE = new ConcurrentHashMap<>();
}
