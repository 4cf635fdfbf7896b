// Stand-in for Fabric API's payload registry implementation: keeps the codecs and passes payloads through them as the wire would.
package net.fabricmc.fabric.impl.networking;

import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistryImpl<B extends ByteBuf> implements PayloadTypeRegistry<B> {
    /**
     * Only the two play-phase registries exist here, while Fabric API also keeps registries for
     * the configuration phase.
     */
    public static final PayloadTypeRegistryImpl<RegistryFriendlyByteBuf> SERVERBOUND_PLAY = new PayloadTypeRegistryImpl<>("serverbound play");
    public static final PayloadTypeRegistryImpl<RegistryFriendlyByteBuf> CLIENTBOUND_PLAY = new PayloadTypeRegistryImpl<>("clientbound play");

    private final Map<Identifier, StreamCodec<? super B, ?>> codecs = new HashMap<>();
    private final String direction;

    private PayloadTypeRegistryImpl(String direction) {
        this.direction = direction;
    }

    @Override
    public synchronized <T extends CustomPacketPayload> CustomPacketPayload.TypeAndCodec<? super B, T> register(
            CustomPacketPayload.Type<T> id, StreamCodec<? super B, T> codec) {
        if (codecs.containsKey(id.id())) {
            throw new IllegalArgumentException("Packet type " + id.id() + " is already registered for " + direction + "!");
        }
        codecs.put(id.id(), codec);
        return new CustomPacketPayload.TypeAndCodec<>(id, codec);
    }

    public synchronized boolean has(CustomPacketPayload.Type<?> type) {
        return codecs.containsKey(type.id());
    }

    /** Encodes the payload with its registered codec into a fresh buffer and returns what decoding that buffer gives. */
    @SuppressWarnings("unchecked")
    public CustomPacketPayload transfer(CustomPacketPayload payload, RegistryAccess registryAccess) {
        StreamCodec<? super B, ?> codec;
        synchronized (this) {
            codec = codecs.get(payload.type().id());
        }
        if (codec == null) {
            throw new IllegalArgumentException("Payload " + payload.type().id() + " is not registered for " + direction);
        }
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> typed = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) (StreamCodec<?, ?>) codec;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess);
        typed.encode(buf, payload);
        return typed.decode(buf);
    }
}
