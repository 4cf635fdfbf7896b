// Stand-in for Minecraft's IntegratedServer: the singleplayer server, a plain MinecraftServer on a world folder.
package net.minecraft.client.server;

import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Path worldDir) {
        super(worldDir);
    }
}
