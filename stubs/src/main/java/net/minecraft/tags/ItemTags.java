// Stand-in for Minecraft's ItemTags, and the stand-in's item tag membership store: pre-filled with the vanilla
// members of the tags the mod names (these constants, c:gems and c:ingots); tests add members with bind.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Membership is fixed when this class loads and grows only through bind, whereas in the game tag
 * contents come from data packs and are rebound on each reload.
 */
public final class ItemTags {
    private static final Map<TagKey<Item>, Set<Item>> MEMBERS = new HashMap<>();
    private static final List<String> TIERS = List.of("wooden", "stone", "copper", "iron", "golden", "diamond", "netherite");
    private static final List<String> ARMOR = List.of("leather", "copper", "chainmail", "iron", "golden", "diamond", "netherite");

    public static final TagKey<Item> SWORDS = tiered("swords", TIERS, "sword");
    public static final TagKey<Item> AXES = tiered("axes", TIERS, "axe");
    public static final TagKey<Item> PICKAXES = tiered("pickaxes", TIERS, "pickaxe");
    public static final TagKey<Item> SHOVELS = tiered("shovels", TIERS, "shovel");
    public static final TagKey<Item> HOES = tiered("hoes", TIERS, "hoe");
    public static final TagKey<Item> HEAD_ARMOR = tiered("head_armor", ARMOR, "helmet");
    public static final TagKey<Item> CHEST_ARMOR = tiered("chest_armor", ARMOR, "chestplate");
    public static final TagKey<Item> LEG_ARMOR = tiered("leg_armor", ARMOR, "leggings");
    public static final TagKey<Item> FOOT_ARMOR = tiered("foot_armor", ARMOR, "boots");

    static {
        bind(HEAD_ARMOR, Items.TURTLE_HELMET);
        bind(TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "gems")), Items.DIAMOND, Items.EMERALD,
                Items.LAPIS_LAZULI, Items.AMETHYST_SHARD, Items.QUARTZ, Items.PRISMARINE_CRYSTALS);
        bind(TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "ingots")), Items.COPPER_INGOT,
                Items.IRON_INGOT, Items.GOLD_INGOT, Items.NETHERITE_INGOT);
    }

    /** Stand-in: adds items to a tag. */
    public static void bind(TagKey<Item> tag, Item... items) {
        MEMBERS.computeIfAbsent(tag, k -> new HashSet<>()).addAll(List.of(items));
    }

    /** Stand-in: whether the item is in the tag; ItemStack.is(TagKey) asks this. */
    public static boolean contains(TagKey<Item> tag, Item item) {
        return MEMBERS.getOrDefault(tag, Set.of()).contains(item);
    }

    private static TagKey<Item> tiered(String name, List<String> materials, String suffix) {
        TagKey<Item> tag = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        for (String material : materials) {
            bind(tag, BuiltInRegistries.ITEM.get(Identifier.withDefaultNamespace(material + "_" + suffix)).orElseThrow().value());
        }
        return tag;
    }
}
