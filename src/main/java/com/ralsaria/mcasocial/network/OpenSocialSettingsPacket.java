/*
 * Carries the settings a client needs to open its social settings screen: an interface type, a
 * delivery delay mode and a spontaneous flag. The record is encoded and decoded through
 * STREAM_CODEC, and handle opens the screen from the decoded values.
 */
package com.ralsaria.mcasocial.network;

import com.ralsaria.mcasocial.client.ClientScreenOpener;
import com.ralsaria.mcasocial.social.DeliveryDelayMode;
import com.ralsaria.mcasocial.social.SocialInterfaceType;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenSocialSettingsPacket(int interfaceType, DeliveryDelayMode delayMode, boolean spontaneousEnabled) implements CustomPacketPayload {

    public static final Type<OpenSocialSettingsPacket> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("mcasocial", "open_social_settings")
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenSocialSettingsPacket> STREAM_CODEC =
        CustomPacketPayload.codec(OpenSocialSettingsPacket::write, OpenSocialSettingsPacket::read);

    /**
     * Runs for both locally built and decoded packets, so a null delay mode always becomes SHORT
     * and write can call ordinal safely.
     */
    public OpenSocialSettingsPacket {
        interfaceType = SocialInterfaceType.normalize(interfaceType);
        delayMode = delayMode == null ? DeliveryDelayMode.SHORT : delayMode;
    }

    /**
     * Fields are read in exactly the order write emits them (int, int, boolean); changing one side
     * alone misaligns decoding.
     */
    private static OpenSocialSettingsPacket read(RegistryFriendlyByteBuf buf) {
        return new OpenSocialSettingsPacket(
            buf.readInt(),
            DeliveryDelayMode.fromOrdinal(buf.readInt()),
            buf.readBoolean()
        );
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeInt(interfaceType);
        // The mode travels as its ordinal, so reordering the enum constants changes what existing
        // values mean on the wire.
        buf.writeInt(delayMode.ordinal());
        buf.writeBoolean(spontaneousEnabled);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenSocialSettingsPacket data, IPayloadContext context) {
        // enqueueWork moves the screen opening off the network thread onto the main game thread.
        context.enqueueWork(() -> {
            // Only a client distribution opens the screen.
            if (FMLEnvironment.getDist().isClient()) {
                ClientScreenOpener.openSettings(data);
            }
        });
    }
}
