// Stand-in for Minecraft's CustomPacketPayload: a mod payload with its type id.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T>(Identifier id) {}

    record TypeAndCodec<B, T>(Type<T> type, StreamCodec<B, T> codec) {}
}
