/*
 * Handles a player's request to give an item to a nearby entity from start to finish. It resolves
 * the item id and target, finds a matching inventory stack, merges the inspected role with saved
 * contact flags, and refuses ineligible items. It then enforces a per-contact daily cap and rates
 * the gift against the contact's preference profile. That rating, with the gift's quality, becomes
 * heart points that shrink with each further gift in the window, and it also picks the dialogue.
 * Finally it updates hearts, counters and history, consumes one item, and reports the result with
 * a message and a sound.
 */
package com.ralsaria.mcasocial.social;

import java.util.concurrent.ThreadLocalRandom;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class GiftInteractionService {
    private GiftInteractionService() {
    }

    public static void perform(ServerPlayer player, int entityId, String itemId, boolean familyHint) {
        // tryParse gives null for a malformed id, which ends the request silently.
        var giftId = java.util.Optional.ofNullable(Identifier.tryParse(itemId));
        if (giftId.isEmpty()) {
            return;
        }
        var target = player.level().getEntity(entityId);
        // distanceToSqr returns squared distance, so 64 limits gifting to within 8 blocks.
        if (target == null || !target.isAlive() || player.distanceToSqr(target) > 64.0D) {
            return;
        }

        var giftStack = findGift(player, giftId.get());
        if (giftStack.isEmpty()) {
            return;
        }

        var contacts = SocialAccess.contacts(player).orElse(null);
        if (contacts == null) {
            return;
        }

        var existing = contacts.getContact(target.getUUID());
        var inspected = SocialActionService.inspectRole(target, player, false);
        // Spouse status from either the live role or the saved contact wins. Family is cleared for
        // spouses, so the role passed on never has both flags set.
        var roleIsSpouse = inspected.isSpouse() || existing != null && existing.isSpouse();
        var roleIsFamily = (inspected.isFamily() || existing != null && existing.isFamily()) && !roleIsSpouse;
        var role = new SocialActionService.RoleInfo(inspected.name(), inspected.isBaby(), inspected.isMinor(), roleIsFamily, roleIsSpouse, inspected.ageStage(), inspected.uuid());
        // The eligibility check comes after the role is built so the refusal can name the target.
        // Nothing is consumed or counted on refusal.
        if (!GiftEligibility.canGift(giftStack)) {
            player.sendSystemMessage(Component.literal("§d<" + role.name() + "> §f").append(Component.translatable("chat.mcasocial.gift.invalid")));
            player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 0.5F, 0.85F);
            return;
        }
        var contact = SocialRelationshipService.resolve(player, target, true);
        if (contact == null) {
            return;
        }
        GiftPreferenceProfile.ensure(contact);
        var gameTime = player.level().getGameTime();
        var giftsToday = contact.getActionUseCount("personalized_gifts");
        // The last gift time is reset on every gift, so the counter clears once a full DAY of game
        // time has passed since the most recent gift, not at a fixed boundary.
        if (gameTime - contact.getLastActionTime("personalized_gift_day") >= RelationshipHistory.DAY) {
            giftsToday = 0;
        }
        // Gifts numbered zero through three are allowed, so the fifth gift in a window gets the
        // limit line.
        if (giftsToday >= 4) {
            player.sendSystemMessage(Component.literal("§d<" + role.name() + "> §f").append(Component.translatable(GiftDialogueResolver.limit(role))));
            player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 0.5F, 1.0F);
            return;
        }
        var evaluation = GiftEvaluation.evaluate(giftStack);
        var rated = rate(contact, evaluation, giftStack);
        var rating = rated.rating();
        var points = pointsFor(rating, evaluation.quality(), giftsToday);
        // nextInt(1, 3) returns 1 or 2, so dialogue keys need variants 1 and 2.
        var variant = ThreadLocalRandom.current().nextInt(1, 3);
        var dialogue = GiftDialogueResolver.response(player, role, contact.getPersonality(), rating, evaluation, giftStack, giftsToday, variant);
        if (role.isBaby()) {
            // Babies never lose hearts and always gain at least one, whatever the rating. The
            // dialogue above was already chosen from the unmodified rating.
            points = Math.max(1, points);
        }
        updateHearts(player, target, contact, points);
        SocialDiscoveryService.recordGiftObservation(contact, rated.observedCategory());
        contact.setActionUseCount("personalized_gifts", giftsToday + 1);
        contact.setLastActionTime("personalized_gift_day", gameTime);
        contacts.addOrUpdate(contact);
        // findGift returns the live inventory stack, so shrinking it removes one item from that
        // slot.
        giftStack.shrink(1);
        if (!role.isBaby() && points > 0 && (rating == GiftRating.FAVORITE || rating == GiftRating.SIGNATURE)) {
            contact.getSocialMemory().history().remember(RelationshipHistory.Kind.FAVORITE_GIFT, giftId.get().toString(), rated.observedCategory().id(), RelationshipMomentService.time(player));
        }

        // For example, 6 shows "(+6 ♥)", 0 shows "(+0)" and -8 shows "(-8 ♥)", because a negative
        // number carries its own sign.
        var text = points > 0 ? " §d(+" + points + " ♥)" : points == 0 ? " §e(+0)" : " §c(" + points + " ♥)";
        player.sendSystemMessage(Component.literal("§d<" + role.name() + "> §f").append(dialogue).append(Component.literal(text)));
        SocialRelationshipService.changed(player, target, contact, SocialActionService.InteractionChannel.FACE_TO_FACE);
        if (points < 0) {
            player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 0.5F, 0.9F);
        } else {
            player.level().playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.5F, points >= 8 ? 1.5F : 1.15F);
        }
    }

    /**
     * Scans slots in index order and returns the first stack whose registry key equals the
     * request, or EMPTY if none match.
     */
    private static ItemStack findGift(ServerPlayer player, Identifier requested) {
        for (var slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            var stack = player.getInventory().getItem(slot);
            var id = stack.isEmpty() ? null : BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (requested.equals(id)) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * A signature item wins first. Next comes the primary category's own rating, including
     * DISLIKED. Failing that, the first secondary category rated FAVORITE or LIKED wins; a
     * disliked secondary category is ignored. The returned category is the one that decided the
     * rating, and it feeds discovery and history.
     */
    private static RatedGift rate(SocialContact contact, GiftEvaluation evaluation, ItemStack stack) {
        var primary = evaluation.primaryCategory();
        if (GiftPreferenceProfile.isSignatureGift(contact, stack)) {
            return new RatedGift(GiftRating.SIGNATURE, primary);
        }
        var primaryRating = rateCategory(contact, primary);
        if (primaryRating != GiftRating.NEUTRAL) {
            return new RatedGift(primaryRating, primary);
        }
        for (var category : evaluation.categories()) {
            if (category == primary) {
                continue;
            }
            var categoryRating = rateCategory(contact, category);
            if (categoryRating == GiftRating.FAVORITE || categoryRating == GiftRating.LIKED) {
                return new RatedGift(categoryRating, category);
            }
        }
        return new RatedGift(GiftRating.NEUTRAL, primary);
    }

    private static GiftRating rateCategory(SocialContact contact, GiftCategory category) {
        var id = category.id();
        // Checks run favorite, liked, disliked, so if stored ids coincide the earlier rating wins.
        if (id.equals(contact.getFavoriteGiftCategory())) {
            return GiftRating.FAVORITE;
        }
        if (id.equals(contact.getLikedGiftCategory())) {
            return GiftRating.LIKED;
        }
        if (id.equals(contact.getDislikedGiftCategory())) {
            return GiftRating.DISLIKED;
        }
        return GiftRating.NEUTRAL;
    }

    /**
     * A disliked gift gives -4 for the first two gifts and -8 from the third on, ignoring quality.
     * Other ratings add the quality bonus, then are capped at 5 for the second gift and 2 for the
     * third, and become 0 from the fourth unless negative. Example: a FAVORITE as the second gift
     * gives min(10 + bonus, 5).
     */
    private static int pointsFor(GiftRating rating, GiftQuality quality, int giftsToday) {
        var base = switch (rating) {
            case SIGNATURE -> 12;
            case FAVORITE -> 10;
            case LIKED -> 6;
            case NEUTRAL -> 2;
            case DISLIKED -> -4;
        };
        if (rating != GiftRating.DISLIKED) {
            base += quality.heartBonus();
        }
        if (rating == GiftRating.DISLIKED) {
            return giftsToday >= 2 ? -8 : base;
        }
        if (giftsToday == 1) {
            base = Math.min(base, 5);
        } else if (giftsToday == 2) {
            base = Math.min(base, 2);
        } else if (giftsToday >= 3) {
            base = base < 0 ? base : 0;
        }
        return base;
    }

    /**
     * Any exception while adding interaction fatigue is swallowed, so a failure there cannot abort
     * a gift whose hearts were already changed.
     */
    private static void updateHearts(ServerPlayer player, Entity target, ISocialData data, int points) {
        SocialActionService.updateMcaHearts(player, target, data, points);
        if (target instanceof VillagerEntityMCA villager) {
            try {
                var memories = villager.getVillagerBrain().getMemoriesForPlayer(player);
                memories.setInteractionFatigue(memories.getInteractionFatigue() + 1);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Pairs the rating with the category that produced it.
     */
    private record RatedGift(GiftRating rating, GiftCategory observedCategory) {
    }
}
