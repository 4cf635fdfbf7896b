/*
 * Sorts an item stack into one gift category, first through per-category item tags, then through
 * fixed vanilla item sets and item tags, with OTHER as the fallback. Categories also convert to
 * and from lowercase string ids and translation keys.
 */
package com.ralsaria.mcasocial.social;

import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public enum GiftCategory {
    SWEETS, FLOWERS, BOOKS, FOOD, TOOLS, WEAPONS, ARMOR, VALUABLES, NATURE, OTHER;

    /**
     * Each constant gets its own tag; FLOWERS, for example, uses mcasocial:gifts/flowers.
     */
    private final TagKey<Item> itemTag = TagKey.create(Registries.ITEM, Identifier.tryParse("mcasocial:gifts/" + name().toLowerCase()));
    /**
     * The common c:gems and c:ingots item tags.
     */
    private static final TagKey<Item> GEMS = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "gems"));
    private static final TagKey<Item> INGOTS = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "ingots"));
    private static final Set<Item> SWEET_ITEMS = Set.of(Items.CAKE, Items.COOKIE, Items.PUMPKIN_PIE, Items.HONEY_BOTTLE, Items.SWEET_BERRIES, Items.GLOW_BERRIES);
    private static final Set<Item> BOOK_ITEMS = Set.of(Items.BOOK, Items.WRITABLE_BOOK, Items.WRITTEN_BOOK, Items.ENCHANTED_BOOK);
    private static final Set<Item> FLOWER_ITEMS = Set.of(Items.DANDELION, Items.POPPY, Items.BLUE_ORCHID, Items.ALLIUM, Items.AZURE_BLUET, Items.RED_TULIP, Items.ORANGE_TULIP, Items.WHITE_TULIP, Items.PINK_TULIP, Items.OXEYE_DAISY, Items.CORNFLOWER, Items.LILY_OF_THE_VALLEY, Items.SUNFLOWER, Items.LILAC, Items.ROSE_BUSH, Items.PEONY, Items.WITHER_ROSE);
    private static final Set<Item> VALUABLE_ITEMS = Set.of(Items.DIAMOND, Items.EMERALD, Items.GOLD_INGOT, Items.IRON_INGOT, Items.COPPER_INGOT, Items.NETHERITE_INGOT, Items.AMETHYST_SHARD, Items.LAPIS_LAZULI, Items.QUARTZ);
    private static final Set<Item> NATURE_ITEMS = Set.of(Items.OAK_SAPLING, Items.SPRUCE_SAPLING, Items.BIRCH_SAPLING, Items.JUNGLE_SAPLING, Items.ACACIA_SAPLING, Items.DARK_OAK_SAPLING, Items.MANGROVE_PROPAGULE, Items.CHERRY_SAPLING, Items.HONEYCOMB);

    public static GiftCategory classify(ItemStack stack) {
        Item item = stack.getItem();
        // Tag matches win over every built-in check and are tried in declaration order. An item in
        // both the sweets and food tags therefore counts as SWEETS, and a sword placed in the
        // other tag returns OTHER.
        for (GiftCategory category : values()) if (stack.is(category.itemTag)) return category;
        // The built-in checks below run in a fixed order, and the first hit wins.
        if (SWEET_ITEMS.contains(item)) return SWEETS;
        if (FLOWER_ITEMS.contains(item)) return FLOWERS;
        if (BOOK_ITEMS.contains(item)) return BOOKS;
        if (stack.is(ItemTags.SWORDS) || item == Items.BOW || item == Items.CROSSBOW || item == Items.TRIDENT) return WEAPONS;
        if (stack.is(ItemTags.HEAD_ARMOR) || stack.is(ItemTags.CHEST_ARMOR) || stack.is(ItemTags.LEG_ARMOR) || stack.is(ItemTags.FOOT_ARMOR)) return ARMOR;
        if (stack.is(ItemTags.PICKAXES) || stack.is(ItemTags.AXES) || stack.is(ItemTags.SHOVELS) || stack.is(ItemTags.HOES) || item == Items.SHEARS || item == Items.FISHING_ROD || item == Items.FLINT_AND_STEEL) return TOOLS;
        if (VALUABLE_ITEMS.contains(item) || stack.is(GEMS) || stack.is(INGOTS)) return VALUABLES;
        if (NATURE_ITEMS.contains(item)) return NATURE;
        // Food is checked nearly last, so edible sweet berries are still classed as SWEETS by the
        // earlier set check.
        if (stack.has(DataComponents.FOOD)) return FOOD;
        return OTHER;
    }
    /**
     * Matching ignores case through toUpperCase. A null, blank or unknown id gives OTHER instead
     * of throwing, and the output of id() parses back to the same constant.
     */
    public static GiftCategory fromId(String id) { if (id == null || id.isBlank()) return OTHER; try { return valueOf(id.toUpperCase()); } catch (IllegalArgumentException ignored) { return OTHER; } }
    public String id() { return name().toLowerCase(); }
    public String translationKey() { return "gui.mcasocial.gift.category." + id(); }
    public TagKey<Item> itemTag() { return itemTag; }
}
