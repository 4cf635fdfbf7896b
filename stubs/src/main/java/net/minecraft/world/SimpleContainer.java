// Stand-in for Minecraft's SimpleContainer: a fixed number of live item slots.
package net.minecraft.world;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final ItemStack[] items;
    private int changes;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // The stack is stored as given, while Minecraft's SimpleContainer first caps it at the
        // maximum stack size.
        items[slot] = stack;
        setChanged();
    }

    @Override
    public void setChanged() {
        changes++;
    }
}
