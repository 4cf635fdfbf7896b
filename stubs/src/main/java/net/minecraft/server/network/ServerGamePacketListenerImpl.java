// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; sent packets are recorded.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    public final List<Packet<?>> sentPackets = new ArrayList<>();

    /**
     * The server argument is ignored here, though Minecraft's listener keeps it.
     */
    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        sentPackets.add(packet);
    }
}
