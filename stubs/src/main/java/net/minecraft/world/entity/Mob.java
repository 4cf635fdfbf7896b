// Stand-in for Minecraft's Mob: target, navigation and look control.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    @Nullable
    private LivingEntity target;

    protected Mob(Level level) {
        super(level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    @Nullable
    public LivingEntity getTarget() {
        // Always null: this stub lacks Minecraft's Mob.setTarget.
        return target;
    }
}
