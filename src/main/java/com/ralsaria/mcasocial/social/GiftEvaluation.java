/*
 * Builds an immutable description of a gift: its categories, with the classifier's primary
 * category always first, plus its quality grade. Extra categories come from item tags. A quality
 * that adds value also marks armor, weapons and tools as VALUABLES.
 */
package com.ralsaria.mcasocial.social;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public record GiftEvaluation(List<GiftCategory> categories, GiftQuality quality) {
    public GiftEvaluation {
        // List.copyOf makes the list unmodifiable and throws on a null list or null elements.
        categories = List.copyOf(categories);
    }

    public static GiftEvaluation evaluate(ItemStack stack) {
        var primary = GiftCategory.classify(stack);
        var categories = new ArrayList<GiftCategory>();
        categories.add(primary);
        for (var category : GiftCategory.values()) {
            if (category != primary && category != GiftCategory.OTHER && stack.is(category.itemTag())) {
                categories.add(category);
            }
        }
        var quality = GiftQuality.evaluate(stack);
        if (quality.addsValuableCategory() && (primary == GiftCategory.ARMOR || primary == GiftCategory.WEAPONS || primary == GiftCategory.TOOLS) && !categories.contains(GiftCategory.VALUABLES)) {
            categories.add(GiftCategory.VALUABLES);
        }
        return new GiftEvaluation(categories, quality);
    }

    /**
     * Relies on evaluate always putting the primary category at index zero.
     */
    public GiftCategory primaryCategory() {
        return categories.get(0);
    }

    public boolean hasCategory(GiftCategory category) {
        return categories.contains(category);
    }
}
