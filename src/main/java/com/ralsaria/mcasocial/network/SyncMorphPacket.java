/*
 * Carries one int that picks a social interface, under the id mcasocial:sync_morph. Both
 * constructors pass their input through SocialInterfaceType.normalize, and the field is final. So
 * an instance holds only a value that normalize returned, whether it was built locally or read
 * from the wire.
 */
package com.ralsaria.mcasocial.network;

import com.ralsaria.mcasocial.social.SocialInterfaceType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class SyncMorphPacket implements CustomPacketPayload {
    public static final Type<SyncMorphPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("mcasocial", "sync_morph"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncMorphPacket> STREAM_CODEC = StreamCodec.ofMember(
            (packet, buf) -> packet.toBytes(buf),
            SyncMorphPacket::new
    );
    
    @Override
    public Type<SyncMorphPacket> type() {
        return TYPE;
    }
    /**
     * Set only from the result of normalize, so toBytes writes back a value that normalize
     * produced.
     */
    public final int targetInterface;

    public SyncMorphPacket(int targetInterface) {
        this.targetInterface = SocialInterfaceType.normalize(targetInterface);
    }

    /**
     * A received int is normalized as well, so a raw value on the wire is never stored unchanged.
     */
    public SyncMorphPacket(FriendlyByteBuf buf) {
        this.targetInterface = SocialInterfaceType.normalize(buf.readInt());
    }

    
    public void toBytes(FriendlyByteBuf buf) {
        // Writes a single 4-byte int, which matches the one readInt in the buffer constructor.
        buf.writeInt(this.targetInterface);
    }

}
