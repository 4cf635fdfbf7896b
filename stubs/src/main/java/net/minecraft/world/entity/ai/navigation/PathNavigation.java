// Stand-in for Minecraft's PathNavigation: nothing moves, so stop() does nothing.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

public class PathNavigation {
    public PathNavigation(Mob mob) {
    }

    public void stop() {
    }
}
