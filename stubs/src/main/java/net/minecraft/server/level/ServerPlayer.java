// Stand-in for Minecraft's ServerPlayer: records chat, fires Fabric's use and world-change events.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private int permissionLevel;
    public ServerGamePacketListenerImpl connection;
    public final List<Component> systemMessages = new ArrayList<>();
    public final List<Component> overlayMessages = new ArrayList<>();

    /** The UUID is the offline-mode one for the name. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public void sendSystemMessage(Component message) {
        systemMessages.add(message);
    }

    public void sendOverlayMessage(Component message) {
        overlayMessages.add(message);
    }

    public PermissionSet permissions() {
        return PermissionSet.ofLevel(permissionLevel);
    }

    /** Stand-in: the operator level (0-4) behind permissions(). */
    public void setPermissionLevel(int level) {
        permissionLevel = level;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissions());
    }

    /** Stand-in: a right click with the item in the hand, through UseItemCallback. */
    public InteractionResult useItem(InteractionHand hand) {
        // Only the Fabric callback runs, so on PASS nothing more happens, whereas in the game
        // Minecraft's own item use follows a PASS.
        return UseItemCallback.EVENT.invoker().interact(this, level(), hand);
    }

    /** Stand-in: a right click on an entity, through UseEntityCallback. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        // As with useItem, a PASS ends here, while the game goes on to Minecraft's own entity
        // interaction.
        return UseEntityCallback.EVENT.invoker().interact(this, level(), hand, entity, new EntityHitResult(entity));
    }

    /** Moves to another level, then fires AFTER_PLAYER_CHANGE_WORLD. */
    public void teleportTo(ServerLevel destination) {
        ServerLevel origin = level();
        if (origin == destination) return;
        origin.removePlayerImmediately(this);
        destination.addFreshEntity(this);
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(this, origin, destination);
    }
}
