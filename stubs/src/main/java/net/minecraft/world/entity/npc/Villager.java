// Stand-in for Minecraft's Villager: an ageable mob with an 8-slot inventory.
package net.minecraft.world.entity.npc;

import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's Villager, this stub keeps no profession, trades or brain.
 */
public class Villager extends AgeableMob {
    private final SimpleContainer inventory = new SimpleContainer(8);

    public Villager(Level level) {
        super(level);
        height = 1.95F;
    }

    public SimpleContainer getInventory() {
        return inventory;
    }

    @Override
    protected Component getTypeName() {
        return Component.translatable("entity.minecraft.villager");
    }
}
