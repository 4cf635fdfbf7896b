// Stand-in for Minecraft's LookControl: look requests are taken and ignored.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    public LookControl(Mob mob) {
    }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
    }
}
