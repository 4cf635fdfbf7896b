/*
 * Picks the item a villager would hand to a player. The pool looks first in the villager's own
 * inventory and, when configuration allows, falls back to a generated item. The returned Gift
 * records the slot it came from, so that accepting the gift can later take exactly one item out of
 * that slot.
 */
package com.ralsaria.mcasocial.social;

import com.ralsaria.mcasocial.SocialFeaturesConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

final class ReciprocalGiftPool {

    /**
     * inventorySlot is -1 for a generated gift; ReciprocalGiftService only shrinks the villager's
     * inventory when the slot is 0 or more.
     */
    record Gift(ItemStack item, int inventorySlot, String kind) {
    }

    private ReciprocalGiftPool() {
    }

    /**
     * Children and contacts with the "romantico" personality always prefer flowers, and everyone
     * else flips a coin. Matching slots of the preferred kind are used if there are any; otherwise
     * suitable items of the other kind are used. Returns null when nothing fits and generated
     * keepsakes are disabled, or when no listed item resolves.
     */
    static Gift choose(SimpleContainer inventory, SocialContact contact) {
        boolean flower = contact.getAgeStage() == SocialAgeStage.CHILD
                || GiftPreferenceProfile.normalizePersonality(contact.getPersonality()).equals("romantico")
                || ThreadLocalRandom.current().nextBoolean();
        String preferred = flower ? "flower" : "snack";
        List<Integer> slots = new ArrayList<>();
        List<Integer> alternatives = new ArrayList<>();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (suitable(stack)) {
                (preferred.equals(kind(stack)) ? slots : alternatives).add(i);
            }
        }
        if (slots.isEmpty()) {
            slots = alternatives;
        }
        if (!slots.isEmpty()) {
            int slot = slots.get(ThreadLocalRandom.current().nextInt(slots.size()));
            // A copy with count 1 describes the gift without touching the villager's stack;
            // removal happens only on acceptance.
            ItemStack item = inventory.getItem(slot).copy();
            item.setCount(1);
            return new Gift(item, slot, kind(item));
        }
        if (!SocialFeaturesConfig.GENERATED_KEEPSAKES.get()) {
            return null;
        }
        // Generated gifts always use the preferred kind. Ids that fail to parse or resolve to air
        // are dropped before the random pick.
        Set<String> ids = flower ? ReciprocalGiftPolicy.FLOWERS : ReciprocalGiftPolicy.SNACKS;
        List<Item> items = ids.stream().map(id -> BuiltInRegistries.ITEM.getValue(Identifier.tryParse(id)))
                .filter(candidate -> candidate != null && candidate != Items.AIR && suitable(new ItemStack(candidate)))
                .toList();
        if (items.isEmpty()) {
            return null;
        }
        return new Gift(new ItemStack(items.get(ThreadLocalRandom.current().nextInt(items.size()))), -1,
                flower ? "flower" : "snack");
    }

    static boolean suitable(ItemStack item) {
        // Requires a flower or snack id, no enchantment, and that GiftEligibility allows the
        // stack.
        return !item.isEmpty() && !kind(item).isEmpty() && !item.isEnchanted() && GiftEligibility.canGift(item);
    }

    private static String kind(ItemStack item) {
        Identifier id = BuiltInRegistries.ITEM.getKey(item.getItem());
        return id == null ? "" : ReciprocalGiftPolicy.kind(id.toString());
    }
}
