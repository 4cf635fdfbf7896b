// Stand-in for Minecraft's ClientPacketListener: the client's connection, bound to the server-side player it plays as.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** Stand-in: the server-side player this connection plays as. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }
}
