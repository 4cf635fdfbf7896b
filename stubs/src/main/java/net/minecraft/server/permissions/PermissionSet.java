// Stand-in for Minecraft's PermissionSet: reduced to a vanilla operator level (0 = none .. 4 = owner).
package net.minecraft.server.permissions;

public interface PermissionSet {
    int level();

    static PermissionSet ofLevel(int level) {
        return new LevelBased(level);
    }

    record LevelBased(int level) implements PermissionSet {
    }
}
