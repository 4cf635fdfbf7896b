/*
 * Server-to-client payload that opens the social home screen with an interface type, a pending
 * count and the player's social settings. Every constructor funnels into the (interfaceType,
 * pendingCount, settings) one. That constructor normalizes the type, clamps the count at zero, and
 * derives delayMode and spontaneousEnabled from settings. Only the type, the count and the
 * settings object go over the wire.
 */
package com.ralsaria.mcasocial.network;

import com.ralsaria.mcasocial.social.DeliveryDelayMode;
import com.ralsaria.mcasocial.social.SocialInterfaceType;
import com.ralsaria.mcasocial.social.SocialSettingsState;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class OpenSocialHomeScreenPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<OpenSocialHomeScreenPacket> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("mcasocial", "open_social_home"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenSocialHomeScreenPacket> STREAM_CODEC =
            StreamCodec.ofMember((p, b) -> p.toBytes(b), buf -> new OpenSocialHomeScreenPacket(buf));

    @Override
    public Type<OpenSocialHomeScreenPacket> type() { return TYPE; }

    public final int interfaceType;
    public final DeliveryDelayMode delayMode;
    public final int pendingCount;
    public final boolean spontaneousEnabled;
    public final SocialSettingsState settings;

    public OpenSocialHomeScreenPacket(int interfaceType) {
        // Defaults to a short delay, zero pending and spontaneous messages enabled.
        this(interfaceType, DeliveryDelayMode.SHORT, 0, true);
    }

    public OpenSocialHomeScreenPacket(int interfaceType, DeliveryDelayMode delayMode, int pendingCount) {
        this(interfaceType, delayMode, pendingCount, true);
    }

    public OpenSocialHomeScreenPacket(int interfaceType, DeliveryDelayMode delayMode, int pendingCount, boolean spontaneousEnabled) {
        // Starts from SocialSettingsState.DEFAULT and overrides only the delay mode and the
        // spontaneous flag.
        this(interfaceType, pendingCount, SocialSettingsState.DEFAULT.withDelay(delayMode).withSpontaneous(spontaneousEnabled));
    }

    public OpenSocialHomeScreenPacket(int interfaceType, int pendingCount, SocialSettingsState settings) {
        this.interfaceType = SocialInterfaceType.normalize(interfaceType);
        // A count of -3 becomes 0.
        this.pendingCount = Math.max(0, pendingCount);
        this.settings = settings;
        // Both values are read from settings, so they always agree with the settings object the
        // packet sends.
        this.delayMode = settings.delayMode();
        this.spontaneousEnabled = settings.spontaneousEnabled();
    }

    public OpenSocialHomeScreenPacket(FriendlyByteBuf buffer) {
        // Arguments are evaluated left to right, so the two ints are read before the settings
        // block, matching the order toBytes writes them.
        this(buffer.readInt(), buffer.readInt(), SocialSettingsState.read(buffer));
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.writeInt(this.interfaceType);
        buffer.writeInt(this.pendingCount);
        this.settings.write(buffer);
    }
}
