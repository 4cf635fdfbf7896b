/*
 * Sorts an item stack into a gift quality tier, each carrying a heart bonus. evaluate first asks
 * the per-tier item tags "mcasocial:gifts/quality/<tier>", so data packs can set any item's tier.
 * Untagged armor and tools are graded by the material prefix of their registry path. Shears count
 * as STANDARD and every other item is NONE.
 */
package com.ralsaria.mcasocial.social;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public enum GiftQuality {
    NONE(0),
    /**
     * SIMPLE gives the same zero heart bonus as NONE, but evaluate can return it for a recognized
     * gift, while NONE comes only from the final fallback.
     */
    SIMPLE(0),
    STANDARD(1),
    FINE(2),
    EXCEPTIONAL(3);

    private final int heartBonus;
    private final TagKey<Item> itemTag;

    GiftQuality(int heartBonus) {
        this.heartBonus = heartBonus;
        this.itemTag = TagKey.create(Registries.ITEM, Identifier.tryParse("mcasocial:gifts/quality/" + name().toLowerCase(Locale.ROOT)));
    }

    public int heartBonus() {
        return heartBonus;
    }

    public String translationKey() {
        return "gui.mcasocial.gift.quality." + name().toLowerCase(Locale.ROOT);
    }

    public boolean addsValuableCategory() {
        return this == FINE || this == EXCEPTIONAL;
    }

    public static GiftQuality evaluate(ItemStack stack) {
        // Tags are tried in declaration order, so an item tagged for several tiers gets the lowest
        // one; NONE's tag is never consulted.
        for (GiftQuality quality : values()) {
            if (quality != NONE && stack.is(quality.itemTag)) return quality;
        }
        Item item = stack.getItem();
        boolean equipment = stack.is(ItemTags.HEAD_ARMOR) || stack.is(ItemTags.CHEST_ARMOR)
                || stack.is(ItemTags.LEG_ARMOR) || stack.is(ItemTags.FOOT_ARMOR)
                || stack.is(ItemTags.SWORDS) || stack.is(ItemTags.AXES)
                || stack.is(ItemTags.PICKAXES) || stack.is(ItemTags.SHOVELS) || stack.is(ItemTags.HOES);
        if (equipment) {
            // Only the path is read, so any namespace's "diamond_sword"-style id is graded by its
            // prefix.
            String path = BuiltInRegistries.ITEM.getKey(item).getPath();
            if (path.startsWith("netherite_")) return EXCEPTIONAL;
            if (path.startsWith("diamond_") || path.startsWith("golden_")) return FINE;
            if (path.startsWith("iron_") || path.startsWith("copper_") || path.startsWith("chainmail_")
                    || path.startsWith("turtle_")) return STANDARD;
            if (path.startsWith("wooden_") || path.startsWith("stone_") || path.startsWith("leather_")) return SIMPLE;
            // Equipment whose path has none of the listed prefixes counts as STANDARD.
            return STANDARD;
        }
        return item == Items.SHEARS ? STANDARD : NONE;
    }
}
