/*
 * Gives each contact a stable favorite, liked and disliked gift category, derived from their UUID
 * hash, age stage and normalized personality. It also maps each personality to one signature item.
 * ensure creates the profile on first use. For a stored profile, it replaces the disliked category
 * when it collides with favorite, liked or the personality's signature category. Personality
 * strings are reduced to the fixed keys also used for dialogue selection.
 */
package com.ralsaria.mcasocial.social;

import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class GiftPreferenceProfile {
    private GiftPreferenceProfile() {
    }

    public static void ensure(SocialContact contact) {
        var personality = normalizePersonality(contact.getPersonality());

        if (!contact.hasGiftProfile()) {
            var candidates = candidates(personality, contact.getAgeStage());
            // Different bit windows of the same hash pick favorite and liked, so a contact always
            // gets the same profile. Example: with four candidates and hash 37, favorite is index
            // 37 mod 4 = 1, and liked uses 37>>>4 = 2, giving index 2.
            var hash = contact.getUuid().hashCode();
            var favorite = candidates[Math.floorMod(hash, candidates.length)];
            var liked = candidates[Math.floorMod(hash >>> 4, candidates.length)];
            // On a collision, liked moves to the next candidate and wraps around. Each candidate
            // list holds four distinct categories, so the result always differs from favorite.
            if (liked == favorite) {
                liked = candidates[(Math.floorMod(hash >>> 4, candidates.length) + 1) % candidates.length];
            }
            var disliked = selectDisliked(contact, favorite, liked, personality);
            contact.setGiftProfile(favorite.id(), liked.id(), disliked.id());
            return;
        }

        var favorite = GiftCategory.fromId(contact.getFavoriteGiftCategory());
        var liked = GiftCategory.fromId(contact.getLikedGiftCategory());
        var disliked = GiftCategory.fromId(contact.getDislikedGiftCategory());
        var signature = signatureCategory(personality);

        // Only disliked is repaired for an existing profile; stored favorite and liked are kept as
        // they are.
        if (disliked == favorite || disliked == liked || disliked == signature) {
            contact.setGiftProfile(favorite.id(), liked.id(), selectDisliked(contact, favorite, liked, personality).id());
        }
    }

    public static boolean isSignatureGift(SocialContact contact, ItemStack stack) {
        var itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Babies, children and teens have cake or cookie as signature items, whatever their
        // personality.
        if (contact.getAgeStage() == SocialAgeStage.BABY || contact.getAgeStage() == SocialAgeStage.CHILD || contact.getAgeStage() == SocialAgeStage.TEEN) {
            return itemId.equals(id("minecraft:cake")) || itemId.equals(id("minecraft:cookie"));
        }
        var signature = signatureGift(normalizePersonality(contact.getPersonality()));
        return signature != null && signature.equals(itemId);
    }

    /**
     * "normal" and any unrecognized value have no signature item.
     */
    public static Identifier signatureGift(String personality) {
        return switch (normalizePersonality(personality)) {
            case "romantico" -> id("minecraft:blue_orchid");
            case "extrovertido" -> id("minecraft:cake");
            case "timido" -> id("minecraft:cookie");
            case "ambicioso" -> id("minecraft:diamond");
            case "chismoso" -> id("minecraft:sweet_berries");
            case "orgulloso" -> id("minecraft:emerald");
            case "leal" -> id("minecraft:iron_ingot");
            case "sarcastico" -> id("minecraft:amethyst_shard");
            default -> null;
        };
    }

    /**
     * Walks the eight options from an offset taken from another hash window and returns the first
     * that is not favorite, liked or the signature category. With at most three exclusions among
     * eight distinct options, the loop always finds one.
     */
    private static GiftCategory selectDisliked(SocialContact contact, GiftCategory favorite, GiftCategory liked, String personality) {
        var options = new GiftCategory[]{
                GiftCategory.WEAPONS, GiftCategory.ARMOR, GiftCategory.OTHER, GiftCategory.VALUABLES,
                GiftCategory.FOOD, GiftCategory.TOOLS, GiftCategory.BOOKS, GiftCategory.NATURE
        };
        var signature = signatureCategory(personality);
        var offset = Math.floorMod(contact.getUuid().hashCode() >>> 8, options.length);
        for (var index = 0; index < options.length; index++) {
            var candidate = options[(offset + index) % options.length];
            if (candidate != favorite && candidate != liked && candidate != signature) {
                return candidate;
            }
        }
        return GiftCategory.OTHER;
    }

    /**
     * Classifies a fresh one-item stack of the signature item. It returns null when there is no
     * signature or the item is not in the registry, and a null signature category never equals a
     * real category in the comparisons above.
     */
    private static GiftCategory signatureCategory(String personality) {
        var signature = signatureGift(personality);
        if (signature == null) {
            return null;
        }
        Holder.Reference<Item> item = BuiltInRegistries.ITEM.get(signature).orElse(null);
        return item == null ? null : GiftCategory.classify(new ItemStack(item));
    }

    private static Identifier id(String value) {
        return Identifier.tryParse(value);
    }

    /**
     * Babies, children and teens get fixed lists by age; adults get a list per personality. Every
     * list has four distinct categories for ensure's hashing to index into.
     */
    private static GiftCategory[] candidates(String personality, SocialAgeStage stage) {
        if (stage == SocialAgeStage.BABY || stage == SocialAgeStage.CHILD) {
            return new GiftCategory[]{GiftCategory.SWEETS, GiftCategory.FOOD, GiftCategory.NATURE, GiftCategory.FLOWERS};
        }
        if (stage == SocialAgeStage.TEEN) {
            return new GiftCategory[]{GiftCategory.SWEETS, GiftCategory.BOOKS, GiftCategory.FLOWERS, GiftCategory.VALUABLES};
        }
        return switch (personality) {
            case "romantico" -> new GiftCategory[]{GiftCategory.FLOWERS, GiftCategory.SWEETS, GiftCategory.BOOKS, GiftCategory.NATURE};
            case "ambicioso" -> new GiftCategory[]{GiftCategory.VALUABLES, GiftCategory.TOOLS, GiftCategory.ARMOR, GiftCategory.BOOKS};
            case "extrovertido" -> new GiftCategory[]{GiftCategory.SWEETS, GiftCategory.FLOWERS, GiftCategory.FOOD, GiftCategory.VALUABLES};
            case "timido" -> new GiftCategory[]{GiftCategory.BOOKS, GiftCategory.NATURE, GiftCategory.FLOWERS, GiftCategory.SWEETS};
            case "chismoso" -> new GiftCategory[]{GiftCategory.SWEETS, GiftCategory.BOOKS, GiftCategory.VALUABLES, GiftCategory.FLOWERS};
            case "orgulloso" -> new GiftCategory[]{GiftCategory.VALUABLES, GiftCategory.ARMOR, GiftCategory.FLOWERS, GiftCategory.BOOKS};
            case "leal" -> new GiftCategory[]{GiftCategory.TOOLS, GiftCategory.ARMOR, GiftCategory.FOOD, GiftCategory.NATURE};
            case "sarcastico" -> new GiftCategory[]{GiftCategory.BOOKS, GiftCategory.VALUABLES, GiftCategory.SWEETS, GiftCategory.TOOLS};
            default -> new GiftCategory[]{GiftCategory.FOOD, GiftCategory.FLOWERS, GiftCategory.BOOKS, GiftCategory.TOOLS};
        };
    }

    /**
     * Lowercases with the root locale and strips the accents í, á and ó, then matches substrings
     * in a fixed order, so the first keyword found wins. "serio" maps to "orgulloso" and
     * "pacifico" to "leal". Example: "Tímido" becomes "timido". Null or no match gives "normal".
     */
    public static String normalizePersonality(String value) {
        if (value == null) {
            return "normal";
        }
        var normalized = value.toLowerCase(Locale.ROOT)
                .replace("í", "i")
                .replace("á", "a")
                .replace("ó", "o");
        if (normalized.contains("extrovertido")) return "extrovertido";
        if (normalized.contains("timido")) return "timido";
        if (normalized.contains("ambicioso")) return "ambicioso";
        if (normalized.contains("chismoso")) return "chismoso";
        if (normalized.contains("orgulloso") || normalized.contains("serio")) return "orgulloso";
        if (normalized.contains("leal") || normalized.contains("pacifico")) return "leal";
        if (normalized.contains("sarcastico")) return "sarcastico";
        if (normalized.contains("romantico")) return "romantico";
        return "normal";
    }
}
