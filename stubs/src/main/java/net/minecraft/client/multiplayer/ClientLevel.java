// Stand-in for Minecraft's ClientLevel: the client's view of a level, reading entities and time from the source level.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final Level source;

    public ClientLevel(Level source) {
        super(source.dimension());
        this.source = source;
    }

    @Override
    public Entity getEntity(int id) {
        return source.getEntity(id);
    }

    @Override
    public long getGameTime() {
        return source.getGameTime();
    }
}
