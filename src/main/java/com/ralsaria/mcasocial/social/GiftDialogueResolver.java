/*
 * Picks the translation key and arguments for a villager's spoken reply to a gift, checking cases
 * in a fixed order. Babies get one fixed line. Adults who already received two or more gifts today
 * get a repeat-gift line. Spouses and family get audience-specific lines, and everyone else gets
 * age-stage or personality lines. Before the later branches, the preference rating is shifted by
 * the gift's quality so the tone matches. Every key ends in the caller's variant number, so each
 * key family needs a translation for every variant the caller can pass.
 */
package com.ralsaria.mcasocial.social;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class GiftDialogueResolver {
    private GiftDialogueResolver() {
    }

    public static MutableComponent response(ServerPlayer player, SocialActionService.RoleInfo role, String personality, GiftRating rating, GiftEvaluation evaluation, ItemStack gift, int giftsToday, int variant) {
        if (role.isBaby()) {
            return Component.translatable("chat.mcasocial.bebe.regalo");
        }
        // giftsToday counts earlier gifts, not this one. This branch uses the raw rating rather
        // than the quality-adjusted one, and non-adults fall through however many gifts they have
        // had.
        if (giftsToday >= 2 && role.ageStage() == SocialAgeStage.ADULT) {
            return Component.translatable(repeatedAdultResponse(role, rating));
        }
        // For example, a LIKED rating on a SIMPLE gift becomes NEUTRAL here, so every later key
        // uses NEUTRAL's dialogue key.
        var effectiveRating = emotionalRating(rating, evaluation.quality());
        var audience = contextualAudience(role);
        if (audience != null) {
            var contextual = "chat.mcasocial.gift.context." + audience + "." + effectiveRating.dialogueKey() + "." + variant;
            // Non-spouse family lines take the kinship address as the first argument and the item
            // name as the second. Spouse lines take only the item name, so the two translation
            // sets use different placeholder positions.
            if (role.isFamily() && !role.isSpouse()) {
                return Component.translatable(contextual, SocialKinship.address(player, role.uuid(), false), gift.getHoverName());
            }
            return Component.translatable(contextual, gift.getHoverName());
        }
        // Gifts with any quality grade, or that count as flowers, skip the personality lines
        // entirely.
        if (evaluation.quality() != GiftQuality.NONE || evaluation.hasCategory(GiftCategory.FLOWERS)) {
            return Component.translatable("chat.mcasocial.gift.personalized." + stageKey(role.ageStage()) + "." + effectiveRating.dialogueKey() + "." + variant, gift.getHoverName());
        }
        var safePersonality = GiftPreferenceProfile.normalizePersonality(personality);
        // NEUTRAL is neither positive nor DISLIKED, so a neutral gift to a non-normal personality
        // falls through to the stage line at the end.
        var positive = effectiveRating == GiftRating.SIGNATURE || effectiveRating == GiftRating.FAVORITE || effectiveRating == GiftRating.LIKED;
        if (!safePersonality.equals("normal")) {
            if (effectiveRating == GiftRating.DISLIKED) {
                // Unlike the positive personality key, this key gets no item-name argument.
                return Component.translatable("chat.mcasocial.gift.personality." + safePersonality + ".disliked." + variant);
            }
            if (positive) {
                return Component.translatable("chat.mcasocial.gift.personality." + safePersonality + "." + variant, gift.getHoverName());
            }
        }
        return Component.translatable("chat.mcasocial.gift.personalized." + stageKey(role.ageStage()) + "." + effectiveRating.dialogueKey() + "." + variant, gift.getHoverName());
    }

    /**
     * Adult family members share one limit key; everyone else gets a limit key per age stage.
     */
    public static String limit(SocialActionService.RoleInfo role) {
        if (role.isFamily() && role.ageStage() == SocialAgeStage.ADULT) {
            return "chat.mcasocial.familiar_adulto.spam";
        }
        return "chat.mcasocial.gift.personalized.limit." + stageKey(role.ageStage());
    }

    private static String repeatedAdultResponse(SocialActionService.RoleInfo role, GiftRating rating) {
        // Only FAVORITE and LIKED count as "bueno", so SIGNATURE and NEUTRAL both fall to the
        // default outcome.
        var outcome = switch (rating) {
            case DISLIKED -> "malo";
            case FAVORITE, LIKED -> "bueno";
            default -> "normal";
        };
        return role.isFamily() ? "chat.mcasocial.familiar_adulto.regalo.sospecha_" + outcome : "chat.mcasocial.regalo.sospecha_" + outcome;
    }

    /**
     * A null result tells the caller to use the generic paths. Spouse is checked first, so a role
     * flagged as both spouse and family is treated as a spouse.
     */
    private static String contextualAudience(SocialActionService.RoleInfo role) {
        if (role.isSpouse()) {
            return "spouse";
        }
        if (!role.isFamily()) {
            return null;
        }
        return switch (role.ageStage()) {
            case BABY, CHILD -> "family_child";
            case TEEN -> "family_teen";
            case ADULT -> "family_adult";
        };
    }

    /**
     * DISLIKED is never changed. SIMPLE lowers SIGNATURE and FAVORITE to LIKED and LIKED to
     * NEUTRAL. EXCEPTIONAL raises LIKED to FAVORITE and NEUTRAL to LIKED. Any other pairing keeps
     * the rating.
     */
    private static GiftRating emotionalRating(GiftRating rating, GiftQuality quality) {
        if (rating == GiftRating.DISLIKED) {
            return rating;
        }
        if (quality == GiftQuality.SIMPLE) {
            if (rating == GiftRating.SIGNATURE || rating == GiftRating.FAVORITE) {
                return GiftRating.LIKED;
            }
            if (rating == GiftRating.LIKED) {
                return GiftRating.NEUTRAL;
            }
        }
        if (quality == GiftQuality.EXCEPTIONAL) {
            if (rating == GiftRating.LIKED) {
                return GiftRating.FAVORITE;
            }
            if (rating == GiftRating.NEUTRAL) {
                return GiftRating.LIKED;
            }
        }
        return rating;
    }

    /**
     * Babies share the child lines, and the default branch covers ADULT and any other stage.
     */
    private static String stageKey(SocialAgeStage stage) {
        return switch (stage) {
            case BABY, CHILD -> "child";
            case TEEN -> "teen";
            default -> "adult";
        };
    }
}
