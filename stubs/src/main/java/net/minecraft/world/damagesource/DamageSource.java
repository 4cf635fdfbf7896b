// Stand-in for Minecraft's DamageSource: a cause of damage (name and attacker are not kept).
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    public DamageSource(String type, @Nullable Entity attacker) {
    }
}
