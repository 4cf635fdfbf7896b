// Stand-in for Minecraft's ItemStack: an item and a count; its components are the item's defaults.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);
    private final Item item;
    private int count;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public ItemStack(Holder<Item> item) { this(item.value(), 1); }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void shrink(int amount) { setCount(count - amount); }
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }

    public ItemStack copy() { return copyWithCount(count); }
    public ItemStack copyWithCount(int count) { return isEmpty() ? EMPTY : new ItemStack(item, count); }

    public boolean is(Item item) { return getItem() == item; }
    public boolean is(TagKey<Item> tag) { return ItemTags.contains(tag, getItem()); }
    public boolean has(DataComponentType<?> type) { return !isEmpty() && item.components.containsKey(type); }
    /** No enchantments are modelled, so no stack is enchanted. */
    public boolean isEnchanted() { return false; }

    /** Components are the item's defaults, so the same item means the same components. */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) { return a.is(b.getItem()); }

    /**
     * Always the item's name; Minecraft's getHoverName first returns the stack's custom name
     * component when it has one.
     */
    public Component getHoverName() { return getItem().getName(); }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
