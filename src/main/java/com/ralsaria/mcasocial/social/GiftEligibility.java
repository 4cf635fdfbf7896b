/*
 * Accepts a stack as a gift only if it is non-empty, not in the invalid-gifts tag and not a spawn
 * egg. It must also either classify into a category other than OTHER or be explicitly tagged as
 * OTHER.
 */
package com.ralsaria.mcasocial.social;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;

public final class GiftEligibility {
    public static final TagKey<Item> INVALID_GIFTS = TagKey.create(Registries.ITEM, Identifier.tryParse("mcasocial:invalid_gifts"));

    private GiftEligibility() {
    }

    public static boolean canGift(ItemStack stack) {
        if (stack.isEmpty() || stack.is(INVALID_GIFTS) || stack.getItem() instanceof SpawnEggItem) {
            return false;
        }
        var category = GiftCategory.classify(stack);
        return category != GiftCategory.OTHER || stack.is(GiftCategory.OTHER.itemTag());
    }
}
