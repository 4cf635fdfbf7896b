// Stand-in for Minecraft's MinecraftServer: three levels in a world folder, players, ticks, saved data, Fabric events.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;

public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    @Nullable
    private Commands commands;
    private int tickCount;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }

    /**
     * The name here is the world folder's name; Minecraft reads the level name from the world's
     * saved level data.
     */
    public WorldData getWorldData() {
        String name = worldDir.toAbsolutePath().normalize().getFileName().toString();
        return () -> name;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** Built by start(); null before. */
    @Nullable
    public Commands getCommands() {
        return commands;
    }

    /**
     * Always the empty registry access in this stub, whereas Minecraft's server returns the
     * registries it has loaded.
     */
    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Builds the commands (which fires CommandRegistrationCallback), then fires SERVER_STARTING. */
    public void start() {
        commands = new Commands();
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
    }

    /** One server tick: the counter, every level, then END_SERVER_TICK. */
    public void tick() {
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Writes every loaded saved data of every level under the world folder. */
    public void saveAll() {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().saveAndJoin();
        }
    }

    /** Saves, then fires SERVER_STOPPED. */
    public void stop() {
        saveAll();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }
}
