// Stand-in for Minecraft's CommandSourceStack: who runs a command (optional player) and with what permissions.
package net.minecraft.commands;

import javax.annotation.Nullable;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public class CommandSourceStack {
    @Nullable
    private final ServerPlayer player;
    private final PermissionSet permissions;

    public CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player, PermissionSet permissions) {
        this.player = player;
        this.permissions = permissions;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException(Component.translatable("permissions.requires.player"));
        return player;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    /** Goes to the player's chat; a non-player source has nowhere to show it. */
    public void sendFailure(Component message) {
        if (player != null) player.sendSystemMessage(message);
    }
}
