// Stand-in for Minecraft's ServerLevel: entity tracking by id and UUID, clock time, saved data, recorded particles.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    /** One sendParticles call. */
    public record SentParticles(ParticleOptions particle, double x, double y, double z, int count,
                                double xDist, double yDist, double zDist, double speed) {
    }

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private long dayTime;
    public final List<SentParticles> particles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
        Path root = server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT);
        Path folder = dimension.equals(OVERWORLD) ? root
                : root.resolve("dimensions").resolve(dimension.identifier().getNamespace())
                        .resolve(dimension.identifier().getPath());
        dataStorage = new DimensionDataStorage(folder.resolve("data"));
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public long getOverworldClockTime() {
        return dayTime;
    }

    /** Tracks the entity here; false when it is already tracked. */
    public boolean addFreshEntity(Entity entity) {
        return track(entity);
    }

    /** Stops tracking the player, e.g. before it moves to another level. */
    public void removePlayerImmediately(ServerPlayer player) {
        untrack(player);
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity entity : getAllEntities()) {
            if (entity.getUUID().equals(uuid)) return entity;
        }
        return null;
    }

    /**
     * Only records the call and returns the count passed in; Minecraft sends the particles to
     * nearby players and returns how many players received them.
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        particles.add(new SentParticles(particle, x, y, z, count, xDist, yDist, zDist, speed));
        return count;
    }

    /** One tick: game and clock time advance, then every tracked entity ticks. */
    public void tick() {
        setGameTime(getGameTime() + 1);
        dayTime++;
        for (Entity entity : getAllEntities()) {
            entity.tick();
        }
    }
}
