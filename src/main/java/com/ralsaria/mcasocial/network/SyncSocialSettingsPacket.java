/*
 * Wraps a SocialSettingsState snapshot for the network under the id
 * mcasocial:sync_social_settings. SocialSettingsState defines the wire format through its read and
 * write methods. This record only routes the stream codec to them.
 */
package com.ralsaria.mcasocial.network;

import com.ralsaria.mcasocial.social.SocialSettingsState;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SyncSocialSettingsPacket(SocialSettingsState state) implements CustomPacketPayload {
    public static final Type<SyncSocialSettingsPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("mcasocial", "sync_social_settings"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncSocialSettingsPacket> STREAM_CODEC = StreamCodec.ofMember(
            (packet, buf) -> packet.toBytes(buf),
            SyncSocialSettingsPacket::new
    );

    /**
     * Decoding reads the full state from the buffer and then goes through the canonical record
     * constructor.
     */
    public SyncSocialSettingsPacket(FriendlyByteBuf buffer) {
        this(SocialSettingsState.read(buffer));
    }

    @Override
    public Type<SyncSocialSettingsPacket> type() {
        return TYPE;
    }

    /**
     * Must write the same fields that SocialSettingsState.read expects, so a change to either side
     * has to be matched in the other.
     */
    public void toBytes(FriendlyByteBuf buffer) {
        state.write(buffer);
    }

}
