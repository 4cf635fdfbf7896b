/*
 * Carries a client request to give an item, named by a string, to an entity identified by its
 * numeric id, with a boolean flag. The wire order is int, string, boolean, and the encoder and
 * decoder follow it. On the server, `handle` passes the three values to
 * `GiftInteractionService.perform` for any non-null player.
 */
package com.ralsaria.mcasocial.network;

import com.ralsaria.mcasocial.social.GiftInteractionService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public class GiftInteractPacket implements CustomPacketPayload {
    public static final Type<GiftInteractPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("mcasocial", "gift_interact"));
    public static final StreamCodec<RegistryFriendlyByteBuf, GiftInteractPacket> STREAM_CODEC =
            StreamCodec.ofMember(GiftInteractPacket::toBytes, GiftInteractPacket::new);

    private final int entityId;
    private final String itemName;
    private final boolean family;

    /**
     * Maximum length of the item identifier string.
     */
    private static final int MAX_ITEM_ID_LENGTH = 128;

    @Override
    public Type<GiftInteractPacket> type() {
        return TYPE;
    }

    public GiftInteractPacket(int entityId, String itemName, boolean family) {
        this.entityId = entityId;
        this.itemName = itemName;
        this.family = family;
    }

    public GiftInteractPacket(FriendlyByteBuf buffer) {
        this.entityId = buffer.readInt();
        // Decoding fails for item strings longer than 128 characters.
        this.itemName = buffer.readUtf(MAX_ITEM_ID_LENGTH);
        this.family = buffer.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.writeInt(entityId);
        buffer.writeUtf(itemName);
        buffer.writeBoolean(family);
    }

    public void handle(ServerPlayer player) {
        // Apart from the null-player check, the decoded values go to `perform` unchanged.
        if (player == null) return;
        GiftInteractionService.perform(player, entityId, itemName, family);
    }
}
