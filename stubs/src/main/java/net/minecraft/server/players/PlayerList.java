// Stand-in for Minecraft's PlayerList: joins, leaves (DISCONNECT) and respawns (AFTER_RESPAWN).
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /** Adds the player to the list and to its level. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.level().addFreshEntity(player);
    }

    /** Fires DISCONNECT while the player is still listed, then removes it. */
    public void remove(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        players.remove(player);
        player.level().removePlayerImmediately(player);
        player.remove();
    }

    /** Replaces a player after death with a new one in the overworld (same UUID and connection). */
    public ServerPlayer respawn(ServerPlayer oldPlayer) {
        ServerPlayer newPlayer = new ServerPlayer(server, server.overworld(), oldPlayer.getScoreboardName());
        newPlayer.setUUID(oldPlayer.getUUID());
        newPlayer.setPermissionLevel(oldPlayer.getPermissionLevel());
        newPlayer.connection = oldPlayer.connection;
        newPlayer.connection.player = newPlayer;
        oldPlayer.level().removePlayerImmediately(oldPlayer);
        oldPlayer.remove();
        int index = players.indexOf(oldPlayer);
        if (index >= 0) players.set(index, newPlayer);
        else players.add(newPlayer);
        server.overworld().addFreshEntity(newPlayer);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(oldPlayer, newPlayer, false);
        return newPlayer;
    }
}
