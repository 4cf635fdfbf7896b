// Stand-in for Minecraft's PathNavigation: a walk target that stop() clears; nothing moves.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

public class PathNavigation {
    protected final Mob mob;
    private boolean inProgress;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        inProgress = true;
        return true;
    }

    public boolean isDone() {
        return !inProgress;
    }

    public void stop() {
        inProgress = false;
    }
}
