// Stand-in for Fabric API's ServerPlayNetworking: server receivers, and sends that go through the clientbound codec.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static final Map<UUID, List<CustomPacketPayload>> SENT = new HashMap<>();

    /** Refused (IllegalArgumentException) for a type not registered serverbound; false when the type already has a receiver. */
    public static synchronized <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistryImpl.SERVERBOUND_PLAY.has(type)) {
            throw new IllegalArgumentException("Cannot register a receiver: no serverbound payload type " + type.id() + " is registered");
        }
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Encodes and decodes with the clientbound codec, records the result, and hands it to the client when it plays as this player. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload decoded = PayloadTypeRegistryImpl.CLIENTBOUND_PLAY.transfer(payload, player.level().registryAccess());
        synchronized (ServerPlayNetworking.class) {
            sentTo(player).add(decoded);
        }
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection != null && connection.serverPlayer().getUUID().equals(player.getUUID())) {
            ClientPlayNetworking.receive(decoded);
        }
    }

    /** Stand-in: the decoded payloads sent so far to the player with this UUID (a live list tests may clear). */
    public static synchronized List<CustomPacketPayload> sentTo(ServerPlayer player) {
        return SENT.computeIfAbsent(player.getUUID(), uuid -> new ArrayList<>());
    }

    /**
     * Stand-in: what the server does when this player's client sends the payload. It goes through the serverbound codec and
     * then to the receiver at once; false when the type has no receiver.
     */
    @SuppressWarnings("unchecked")
    public static boolean receive(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload decoded = PayloadTypeRegistryImpl.SERVERBOUND_PLAY.transfer(payload, player.level().registryAccess());
        PlayPayloadHandler<CustomPacketPayload> handler;
        synchronized (ServerPlayNetworking.class) {
            handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(decoded.type().id());
        }
        if (handler == null) return false;
        handler.receive(decoded, () -> player);
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        ServerPlayer player();
    }
}
