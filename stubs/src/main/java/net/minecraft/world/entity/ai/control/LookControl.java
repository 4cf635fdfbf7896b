// Stand-in for Minecraft's LookControl: remembers where the mob was told to look.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    private double wantedX, wantedY, wantedZ;
    private boolean lookAtTarget;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        wantedX = entity.getX();
        wantedY = entity.getY() + entity.getBbHeight() * 0.85D;
        wantedZ = entity.getZ();
        lookAtTarget = true;
    }

    public boolean isLookingAtTarget() {
        return lookAtTarget;
    }

    public double getWantedX() {
        return wantedX;
    }

    public double getWantedY() {
        return wantedY;
    }

    public double getWantedZ() {
        return wantedZ;
    }
}
