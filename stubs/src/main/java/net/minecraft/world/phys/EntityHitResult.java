// Stand-in for Minecraft's EntityHitResult: a hit on an entity (the entity is not kept).
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult {
    public EntityHitResult(Entity entity) {
    }
}
