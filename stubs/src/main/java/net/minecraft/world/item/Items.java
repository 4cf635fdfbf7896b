// Stand-in for Minecraft's Items: the vanilla items the mod names or looks up, plus the members of the tags it
// names; each is one registered singleton with its vanilla id, stack size and food flag.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.food.FoodProperties;

public final class Items {
    /**
     * Every entry here is a plain Item, so an instanceof BlockItem check fails for the saplings,
     * flowers, cake and berries, which are block items in Minecraft.
     */
    public static final Item ACACIA_SAPLING = register("acacia_sapling", 64);
    public static final Item AIR = register("air", 64);
    public static final Item ALLIUM = register("allium", 64);
    public static final Item AMETHYST_SHARD = register("amethyst_shard", 64);
    public static final Item AZURE_BLUET = register("azure_bluet", 64);
    public static final Item BIRCH_SAPLING = register("birch_sapling", 64);
    public static final Item BLUE_ORCHID = register("blue_orchid", 64);
    public static final Item BOOK = register("book", 64);
    /**
     * Minecraft gives the bow, and the crossbow, trident, shears, fishing rod and flint and steel
     * below, their own Item subclasses; here each is a plain Item with no use behaviour.
     */
    public static final Item BOW = register("bow", 1);
    public static final Item CAKE = register("cake", 1);
    public static final Item CHERRY_SAPLING = register("cherry_sapling", 64);
    public static final Item COOKIE = food("cookie", 2, 0.1f, 64);
    public static final Item COPPER_INGOT = register("copper_ingot", 64);
    public static final Item CORNFLOWER = register("cornflower", 64);
    public static final Item CROSSBOW = register("crossbow", 1);
    public static final Item DANDELION = register("dandelion", 64);
    public static final Item DARK_OAK_SAPLING = register("dark_oak_sapling", 64);
    public static final Item DIAMOND = register("diamond", 64);
    public static final Item EMERALD = register("emerald", 64);
    public static final Item ENCHANTED_BOOK = register("enchanted_book", 1);
    public static final Item ENDER_PEARL = register("ender_pearl", 16);
    public static final Item FEATHER = register("feather", 64);
    public static final Item FISHING_ROD = register("fishing_rod", 1);
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", 1);
    public static final Item GLASS_PANE = register("glass_pane", 64);
    public static final Item GLOW_BERRIES = food("glow_berries", 2, 0.1f, 64);
    public static final Item GOLD_INGOT = register("gold_ingot", 64);
    public static final Item HONEYCOMB = register("honeycomb", 64);
    public static final Item HONEY_BOTTLE = food("honey_bottle", 6, 0.1f, 16);
    public static final Item IRON_INGOT = register("iron_ingot", 64);
    public static final Item JUNGLE_SAPLING = register("jungle_sapling", 64);
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", 64);
    public static final Item LEATHER = register("leather", 64);
    public static final Item LILAC = register("lilac", 64);
    public static final Item LILY_OF_THE_VALLEY = register("lily_of_the_valley", 64);
    public static final Item MANGROVE_PROPAGULE = register("mangrove_propagule", 64);
    public static final Item NETHERITE_INGOT = register("netherite_ingot", 64);
    public static final Item OAK_SAPLING = register("oak_sapling", 64);
    public static final Item ORANGE_TULIP = register("orange_tulip", 64);
    public static final Item OXEYE_DAISY = register("oxeye_daisy", 64);
    public static final Item PAPER = register("paper", 64);
    public static final Item PEONY = register("peony", 64);
    public static final Item PINK_TULIP = register("pink_tulip", 64);
    public static final Item POPPY = register("poppy", 64);
    public static final Item PUMPKIN_PIE = food("pumpkin_pie", 8, 0.3f, 64);
    public static final Item QUARTZ = register("quartz", 64);
    public static final Item REDSTONE = register("redstone", 64);
    public static final Item RED_TULIP = register("red_tulip", 64);
    public static final Item ROSE_BUSH = register("rose_bush", 64);
    public static final Item SHEARS = register("shears", 1);
    public static final Item SPRUCE_SAPLING = register("spruce_sapling", 64);
    public static final Item SUNFLOWER = register("sunflower", 64);
    public static final Item SWEET_BERRIES = food("sweet_berries", 2, 0.1f, 64);
    public static final Item TRIDENT = register("trident", 1);
    public static final Item WHITE_TULIP = register("white_tulip", 64);
    public static final Item WITHER_ROSE = register("wither_rose", 64);
    public static final Item WRITABLE_BOOK = register("writable_book", 1);
    public static final Item WRITTEN_BOOK = register("written_book", 16);
    public static final Item APPLE = food("apple", 4, 0.3f, 64);
    public static final Item BREAD = food("bread", 5, 0.6f, 64);
    public static final Item CARROT = food("carrot", 3, 0.6f, 64);
    public static final Item BAKED_POTATO = food("baked_potato", 5, 0.6f, 64);
    public static final Item PRISMARINE_CRYSTALS = register("prismarine_crystals", 64);
    public static final Item TURTLE_HELMET = register("turtle_helmet", 1);
    /**
     * Tools and armour get only a stack size of 1; Minecraft's also carry durability and other
     * default components, none of which has() finds on these stacks.
     */
    public static final Item WOODEN_SWORD = register("wooden_sword", 1);
    public static final Item WOODEN_AXE = register("wooden_axe", 1);
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", 1);
    public static final Item WOODEN_SHOVEL = register("wooden_shovel", 1);
    public static final Item WOODEN_HOE = register("wooden_hoe", 1);
    public static final Item STONE_SWORD = register("stone_sword", 1);
    public static final Item STONE_AXE = register("stone_axe", 1);
    public static final Item STONE_PICKAXE = register("stone_pickaxe", 1);
    public static final Item STONE_SHOVEL = register("stone_shovel", 1);
    public static final Item STONE_HOE = register("stone_hoe", 1);
    public static final Item COPPER_SWORD = register("copper_sword", 1);
    public static final Item COPPER_AXE = register("copper_axe", 1);
    public static final Item COPPER_PICKAXE = register("copper_pickaxe", 1);
    public static final Item COPPER_SHOVEL = register("copper_shovel", 1);
    public static final Item COPPER_HOE = register("copper_hoe", 1);
    public static final Item IRON_SWORD = register("iron_sword", 1);
    public static final Item IRON_AXE = register("iron_axe", 1);
    public static final Item IRON_PICKAXE = register("iron_pickaxe", 1);
    public static final Item IRON_SHOVEL = register("iron_shovel", 1);
    public static final Item IRON_HOE = register("iron_hoe", 1);
    public static final Item GOLDEN_SWORD = register("golden_sword", 1);
    public static final Item GOLDEN_AXE = register("golden_axe", 1);
    public static final Item GOLDEN_PICKAXE = register("golden_pickaxe", 1);
    public static final Item GOLDEN_SHOVEL = register("golden_shovel", 1);
    public static final Item GOLDEN_HOE = register("golden_hoe", 1);
    public static final Item DIAMOND_SWORD = register("diamond_sword", 1);
    public static final Item DIAMOND_AXE = register("diamond_axe", 1);
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", 1);
    public static final Item DIAMOND_SHOVEL = register("diamond_shovel", 1);
    public static final Item DIAMOND_HOE = register("diamond_hoe", 1);
    public static final Item NETHERITE_SWORD = register("netherite_sword", 1);
    public static final Item NETHERITE_AXE = register("netherite_axe", 1);
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", 1);
    public static final Item NETHERITE_SHOVEL = register("netherite_shovel", 1);
    public static final Item NETHERITE_HOE = register("netherite_hoe", 1);
    public static final Item LEATHER_HELMET = register("leather_helmet", 1);
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", 1);
    public static final Item LEATHER_LEGGINGS = register("leather_leggings", 1);
    public static final Item LEATHER_BOOTS = register("leather_boots", 1);
    public static final Item COPPER_HELMET = register("copper_helmet", 1);
    public static final Item COPPER_CHESTPLATE = register("copper_chestplate", 1);
    public static final Item COPPER_LEGGINGS = register("copper_leggings", 1);
    public static final Item COPPER_BOOTS = register("copper_boots", 1);
    public static final Item CHAINMAIL_HELMET = register("chainmail_helmet", 1);
    public static final Item CHAINMAIL_CHESTPLATE = register("chainmail_chestplate", 1);
    public static final Item CHAINMAIL_LEGGINGS = register("chainmail_leggings", 1);
    public static final Item CHAINMAIL_BOOTS = register("chainmail_boots", 1);
    public static final Item IRON_HELMET = register("iron_helmet", 1);
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", 1);
    public static final Item IRON_LEGGINGS = register("iron_leggings", 1);
    public static final Item IRON_BOOTS = register("iron_boots", 1);
    public static final Item GOLDEN_HELMET = register("golden_helmet", 1);
    public static final Item GOLDEN_CHESTPLATE = register("golden_chestplate", 1);
    public static final Item GOLDEN_LEGGINGS = register("golden_leggings", 1);
    public static final Item GOLDEN_BOOTS = register("golden_boots", 1);
    public static final Item DIAMOND_HELMET = register("diamond_helmet", 1);
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", 1);
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", 1);
    public static final Item DIAMOND_BOOTS = register("diamond_boots", 1);
    public static final Item NETHERITE_HELMET = register("netherite_helmet", 1);
    public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate", 1);
    public static final Item NETHERITE_LEGGINGS = register("netherite_leggings", 1);
    public static final Item NETHERITE_BOOTS = register("netherite_boots", 1);

    /**
     * The size is kept in an Item field rather than a component, so
     * has(DataComponents.MAX_STACK_SIZE) is false here, though every Minecraft item carries that
     * component.
     */
    private static Item register(String path, int maxStackSize) {
        return register(path, new Item.Properties().stacksTo(maxStackSize));
    }

    /**
     * The second number is stored as the saturation itself; Minecraft's foods treat it as a
     * saturation modifier, so an apple's FoodProperties.saturation() there is 4 × 0.3 × 2 = 2.4,
     * but 0.3 here.
     */
    private static Item food(String path, int nutrition, float saturation, int maxStackSize) {
        return register(path, new Item.Properties().stacksTo(maxStackSize).food(new FoodProperties(nutrition, saturation)));
    }

    private static Item register(String path, Item.Properties properties) {
        Identifier id = Identifier.withDefaultNamespace(path);
        return Registry.register(BuiltInRegistries.ITEM, id, new Item(properties.setId(ResourceKey.create(Registries.ITEM, id))));
    }
}
