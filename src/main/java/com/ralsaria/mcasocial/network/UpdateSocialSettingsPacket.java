/*
 * Sends the player's social settings (delivery delay mode, spontaneous-message switch and
 * preference set) from client to server and applies them there. The wire form is the delay mode
 * ordinal as an int, then the boolean, then the preferences' own encoding, and the reading
 * constructor decodes them in that order. handle passes the values to SocialSettingsService.update
 * and sends the resulting state back in a SyncSocialSettingsPacket. The client therefore ends up
 * with what the server stored, not what it asked for.
 */
package com.ralsaria.mcasocial.network;

import com.ralsaria.mcasocial.social.DeliveryDelayMode;
import com.ralsaria.mcasocial.social.SocialPreferences;
import com.ralsaria.mcasocial.social.SocialSettingsService;
import com.ralsaria.mcasocial.social.SocialSettingsState;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public record UpdateSocialSettingsPacket(
        DeliveryDelayMode delayMode,
        boolean spontaneousEnabled,
        SocialPreferences preferences
) implements CustomPacketPayload {
    public static final Type<UpdateSocialSettingsPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("mcasocial", "update_social_settings"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateSocialSettingsPacket> STREAM_CODEC =
            StreamCodec.ofMember(
                    (packet, buffer) -> packet.toBytes(buffer),
                    buffer -> new UpdateSocialSettingsPacket(buffer)
            );

    public UpdateSocialSettingsPacket(SocialSettingsState state) {
        this(state.delayMode(), state.spontaneousEnabled(), state.preferences());
    }

    /**
     * The int is the enum ordinal written by toBytes, so reordering the DeliveryDelayMode
     * constants changes the meaning of values on the wire.
     */
    public UpdateSocialSettingsPacket(FriendlyByteBuf buffer) {
        this(
                DeliveryDelayMode.fromOrdinal(buffer.readInt()),
                buffer.readBoolean(),
                SocialPreferences.read(buffer)
        );
    }

    /**
     * Null fields fall back to SHORT and DEFAULT here, whichever constructor built the record, so
     * toBytes can call ordinal() and write() without null checks.
     */
    public UpdateSocialSettingsPacket {
        if (delayMode == null) delayMode = DeliveryDelayMode.SHORT;
        if (preferences == null) preferences = SocialPreferences.DEFAULT;
    }

    @Override
    public Type<UpdateSocialSettingsPacket> type() {
        return TYPE;
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.writeInt(delayMode.ordinal());
        buffer.writeBoolean(spontaneousEnabled);
        preferences.write(buffer);
    }

    /**
     * Returns the state computed by the settings service, which may differ from this packet's
     * fields; handle sends that state back.
     */
    public SocialSettingsState apply(ServerPlayer player) {
        return SocialSettingsService.update(
                player,
                delayMode,
                spontaneousEnabled,
                preferences
        );
    }

    public void handle(ServerPlayer player) {
        if (player == null) return;
        SocialSettingsState state = apply(player);
        ModMessages.sendToPlayer(
                new SyncSocialSettingsPacket(state),
                player
        );
    }
}
