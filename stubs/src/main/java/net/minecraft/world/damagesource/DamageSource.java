// Stand-in for Minecraft's DamageSource: a cause name and the attacking entity, if any.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    @Nullable
    private final Entity attacker;

    public DamageSource(String type, @Nullable Entity attacker) {
        this.type = type;
        this.attacker = attacker;
    }

    public String getMsgId() {
        return type;
    }

    @Nullable
    public Entity getEntity() {
        return attacker;
    }
}
