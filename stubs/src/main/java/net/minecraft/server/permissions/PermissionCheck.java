// Stand-in for Minecraft's PermissionCheck: a test on a PermissionSet.
package net.minecraft.server.permissions;

@FunctionalInterface
public interface PermissionCheck {
    boolean check(PermissionSet permissions);

    static PermissionCheck atLeast(int level) {
        return permissions -> permissions.level() >= level;
    }
}
