/*
 * Runs the lifecycle of villager-initiated gifts. tick is called per player: it decides whether a
 * nearby contact villager should offer something and sends a chat line whose buttons run the
 * accept and decline commands with a random token. respond checks every condition again against
 * the live world before moving the item into the player's inventory. Pending offers live in the
 * shared static OFFERS store, keyed by player and token, and logout, forget, died and clear purge
 * it along with the matching acknowledgement state.
 */
package com.ralsaria.mcasocial.social;

import com.ralsaria.mcasocial.SocialFeaturesConfig;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class ReciprocalGiftService {

    /**
     * Shared by every player on the server; entries are removed on response, expiry, logout,
     * forget, death and server stop.
     */
    private static final PendingReciprocalGifts<ReciprocalGiftPool.Gift> OFFERS = new PendingReciprocalGifts<>();

    private ReciprocalGiftService() {
    }

    public static void tick(ServerPlayer player) {
        GiftAcknowledgementService.tick(player);
        long now = RelationshipMomentService.time(player);
        // A player who has opted out of gifts loses any pending offer and acknowledgement state
        // right away.
        if (!SocialPreferencePolicy.gifts(player)) {
            OFFERS.removePlayer(player.getUUID());
            GiftAcknowledgementService.logout(player.getUUID());
            return;
        }
        // Only one offer per player may be open at a time, and offers are only made when the
        // player is idle and unthreatened.
        if (OFFERS.peek(player.getUUID(), now) != null || !ready(player)) {
            return;
        }
        ISocialContacts contacts = SocialAccess.contacts(player).orElse(null);
        if (contacts == null || contacts.getContacts().isEmpty()) {
            return;
        }
        long next = contacts.getNextReciprocalCheck();
        // Reschedule when no check is set or the stored one lies too far ahead
        if (next == 0 || next > now + ReciprocalGiftPolicy.CHECK_INTERVAL) {
            contacts.setNextReciprocalCheck(now + ReciprocalGiftPolicy.CHECK_INTERVAL);
            return;
        }
        // Example: when the next check is 12400 and now is 11000, nothing happens yet.
        if (now < next) {
            return;
        }
        // The next check is scheduled before the cooldown and random roll, so a failed roll still
        // waits a full interval. With now at 12400, the next check becomes 14800.
        contacts.setNextReciprocalCheck(now + ReciprocalGiftPolicy.CHECK_INTERVAL);
        // -1 is passed in place of an NPC timestamp; the per-NPC cooldown is tested inside the
        // candidate loop below.
        if (!ReciprocalGiftPolicy.canOffer(now, contacts.getLastReciprocalOffer(), -1)) {
            return;
        }
        // nextDouble is in [0,1), so a chance of 0.1 lets about one due check in ten go on to look
        // for villagers.
        if (ThreadLocalRandom.current().nextDouble() >= contacts.getPreferences().giftFrequency()
                .chance(SocialFeaturesConfig.RECIPROCAL_CHANCE.get())) {
            return;
        }
        // The box is inflated by 5, and the squared-distance filter then trims its corners to a
        // 5-block radius; only villagers that are already contacts count.
        List<VillagerEntityMCA> nearby = player.level().getEntitiesOfClass(VillagerEntityMCA.class,
                player.getBoundingBox().inflate(5), villager -> villager.isAlive()
                        && !villager.isRemoved()
                        && contacts.getContact(villager.getUUID()) != null
                        && villager.distanceToSqr(player) <= ReciprocalGiftPolicy.MAX_DISTANCE_SQUARED);
        // Nearest villagers are tried first, and at most 16 are tried, to bound the work per
        // check.
        List<VillagerEntityMCA> candidates = nearby.stream()
                .sorted(Comparator.comparingDouble(villager -> villager.distanceToSqr(player)))
                .limit(16)
                .toList();
        for (VillagerEntityMCA npc : candidates) {
            SocialContact contact = contacts.getContact(npc.getUUID());
            // Identity is refreshed before eligibility so that the baby, minor, family and spouse
            // flags reflect the current world.
            refreshIdentity(player, npc, contact);
            // The first villager that passes every gate and actually stores an offer ends the
            // tick. A false return from offer, for example when there is no gift, moves on to the
            // next candidate.
            if (eligible(player, npc, contact)
                    && ReciprocalGiftPolicy.canOffer(now, contacts.getLastReciprocalOffer(),
                    contact.getSocialMemory().history().lastGiftOffer())
                    && RelationshipHistory.elapsed(contact.getSocialMemory().history().lastRecall(), now, 600)
                    && offer(player, npc, contact, contacts, now)) {
                return;
            }
        }
    }

    private static boolean offer(ServerPlayer player, VillagerEntityMCA npc, SocialContact contact,
                                 ISocialContacts contacts, long now) {
        ReciprocalGiftPool.Gift gift = ReciprocalGiftPool.choose(npc.getInventory(), contact);
        if (gift == null) {
            return false;
        }
        UUID token = UUID.randomUUID();
        // The token is both the OFFERS key and the argument of the clickable commands; if the
        // store refuses it, no cooldown is recorded and nothing is sent.
        if (!OFFERS.offer(player.getUUID(), token, npc.getUUID(), now, gift)) {
            return false;
        }
        // Both cooldown stamps are written only after the offer is stored, so failed attempts do
        // not use up the player or NPC cooldown.
        contacts.recordReciprocalOffer(now);
        contact.getSocialMemory().history().recordOffer(now);
        int variant = SocialDialogue.next(contact, "gift_offer." + gift.kind(), 3);
        // Keys have the form chat.mcasocial.reciprocal.offer.<kind>.<audience>.<tone>.<variant>,
        // with the variant taken from SocialDialogue.next with 3.
        MutableComponent line = Component.translatable("chat.mcasocial.reciprocal.offer." + gift.kind() + "."
                + RelationshipMomentService.audience(contact) + "." + RelationshipMomentService.tone(contact) + "."
                + variant, RelationshipMomentService.address(player, contact, variant),
                gift.item().getHoverName());
        MutableComponent accept = Component.translatable("chat.mcasocial.reciprocal.accept")
                .withStyle(style -> style.withColor(ChatFormatting.GREEN).withUnderlined(true)
                        .withHoverEvent(new HoverEvent.ShowText(Component.translatable("chat.mcasocial.reciprocal.offer_hint")))
                        .withClickEvent(new ClickEvent.RunCommand("/mcasocial gift accept " + token)));
        MutableComponent decline = Component.translatable("chat.mcasocial.reciprocal.decline")
                .withStyle(style -> style.withColor(ChatFormatting.GRAY).withUnderlined(true)
                        .withClickEvent(new ClickEvent.RunCommand("/mcasocial gift decline " + token)));
        RelationshipMomentService.send(player, contact,
                line.append(Component.literal(" ")).append(accept).append(Component.literal("  ")).append(decline),
                SocialActionService.InteractionChannel.FACE_TO_FACE);
        return true;
    }

    /**
     * Skips the schedule, cooldowns, random roll and recall delay, but still requires the gift
     * preference, a loaded villager that is a contact, and full eligibility; every failure
     * produces the same debug_unavailable notice.
     */
    public static int debugOffer(ServerPlayer player, UUID npcId) {
        if (!Commands.LEVEL_GAMEMASTERS.check(player.permissions())) {
            return 0;
        }
        ISocialContacts contacts = SocialAccess.contacts(player).orElse(null);
        Entity entity = player.level().getEntity(npcId);
        SocialContact contact = contacts == null ? null : contacts.getContact(npcId);
        if (SocialPreferencePolicy.gifts(player) && entity instanceof VillagerEntityMCA npc && contact != null) {
            refreshIdentity(player, npc, contact);
            if (eligible(player, npc, contact) && offer(player, npc, contact, contacts,
                    RelationshipMomentService.time(player))) {
                return 1;
            }
        }
        notice(player, "debug_unavailable");
        return 0;
    }

    public static int respond(ServerPlayer player, UUID token, boolean accept) {
        long now = RelationshipMomentService.time(player);
        // A null result covers unknown, foreign and expired tokens alike.
        PendingReciprocalGifts.Offer<ReciprocalGiftPool.Gift> offer = OFFERS.get(player.getUUID(), token, now);
        if (offer == null) {
            notice(player, "unavailable");
            return 0;
        }
        if (!accept) {
            OFFERS.consume(player.getUUID(), token, now);
            notice(player, "declined");
            return 1;
        }
        ISocialContacts contacts = SocialAccess.contacts(player).orElse(null);
        Entity entity = player.level().getEntity(offer.npc());
        SocialContact contact = contacts == null ? null : contacts.getContact(offer.npc());
        // From here on, each failed check consumes the offer, so a stale token cannot be retried.
        if (!(entity instanceof VillagerEntityMCA npc) || contact == null || !SocialPreferencePolicy.gifts(player)
                || DeceasedVillagers.get(player.level().getServer()).contains(offer.npc())) {
            OFFERS.consume(player.getUUID(), token, now);
            notice(player, "unavailable");
            return 0;
        }
        refreshIdentity(player, npc, contact);
        if (!eligible(player, npc, contact)) {
            OFFERS.consume(player.getUUID(), token, now);
            notice(player, "unavailable");
            return 0;
        }
        ReciprocalGiftPool.Gift gift = offer.gift();
        if (!ReciprocalGiftPool.suitable(gift.item())) {
            OFFERS.consume(player.getUUID(), token, now);
            notice(player, "unavailable");
            return 0;
        }
        // For an inventory gift, the slot must still exist and hold the same item and components;
        // otherwise the villager no longer has what was promised.
        if (gift.inventorySlot() >= 0 && (gift.inventorySlot() >= npc.getInventory().getContainerSize()
                || !ItemStack.isSameItemSameComponents(npc.getInventory().getItem(gift.inventorySlot()), gift.item())
                || npc.getInventory().getItem(gift.inventorySlot()).isEmpty())) {
            OFFERS.consume(player.getUUID(), token, now);
            notice(player, "unavailable");
            return 0;
        }
        // A full inventory returns without consuming the offer, so the player can free space and
        // click again before it expires.
        if (player.getInventory().getFreeSlot() < 0
                && player.getInventory().getSlotWithRemainingSpace(gift.item()) < 0) {
            notice(player, "full");
            return 0;
        }
        ItemStack item = gift.item().copy();
        // add takes the copy, so gift.item() stays intact for the history entry and messages
        // below.
        if (!player.getInventory().add(item)) {
            notice(player, "full");
            return 0;
        }
        // Only one item leaves the villager's stack; generated gifts with slot -1 take nothing
        // from the villager.
        if (gift.inventorySlot() >= 0) {
            npc.getInventory().getItem(gift.inventorySlot()).shrink(1);
            npc.getInventory().setChanged();
        }
        // The offer is consumed only after the item has moved, so any failure before this point
        // leaves the villager's inventory unchanged.
        OFFERS.consume(player.getUUID(), token, now);
        Identifier itemId = BuiltInRegistries.ITEM.getKey(gift.item().getItem());
        if (itemId != null) {
            contact.getSocialMemory().history().remember(RelationshipHistory.Kind.RECIPROCAL_GIFT,
                    itemId.toString(), gift.kind(), now);
        }
        int variant = SocialDialogue.next(contact, "gift_given", 3);
        RelationshipMomentService.send(player, contact, Component.translatable("chat.mcasocial.reciprocal.given."
                + RelationshipMomentService.audience(contact) + "." + RelationshipMomentService.tone(contact)
                + "." + variant, RelationshipMomentService.address(player, contact, variant)),
                SocialActionService.InteractionChannel.FACE_TO_FACE);
        player.sendSystemMessage(Component.translatable("chat.mcasocial.reciprocal.received", gift.item().getHoverName()));
        // Starts the follow-up thanks exchange that is handled by the "gift thanks" command.
        GiftAcknowledgementService.invite(player, contact, gift.kind());
        player.level().playSound(null, player.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.25F, 1.1F);
        return 1;
    }

    private static boolean ready(ServerPlayer player) {
        // The player must be alive and idle, with no other container open, and it must be at least
        // 100 ticks since a mob last hurt them.
        return player.isAlive() && !player.isSpectator() && !player.isSleeping() && !player.isPassenger()
                && !player.isUsingItem() && player.hurtTime == 0 && player.getHealth() > 0
                && (player.getLastHurtByMob() == null
                || player.tickCount - player.getLastHurtByMobTimestamp() >= 100)
                && player.containerMenu == player.inventoryMenu;
    }

    private static boolean eligible(ServerPlayer player, VillagerEntityMCA npc, SocialContact contact) {
        // Requires a contact, a ready player, and a villager that is alive, idle, untargeted,
        // unhurt for 100 ticks, in the same level within 5 blocks with line of sight, and at
        // romance 0 or more; the relationship rules are then applied by
        // ReciprocalGiftPolicy.eligible.
        return contact != null && ready(player) && npc.isAlive() && !npc.isRemoved()
                && !npc.isSleeping() && !npc.isPassenger()
                && npc.hurtTime == 0
                && npc.level() == player.level()
                && npc.getTarget() == null
                && (npc.getLastHurtByMob() == null
                || npc.tickCount - npc.getLastHurtByMobTimestamp() >= 100)
                && npc.distanceToSqr(player) <= ReciprocalGiftPolicy.MAX_DISTANCE_SQUARED
                && npc.hasLineOfSight(player) && contact.getRomance() >= 0
                && ReciprocalGiftPolicy.eligible(contact.isBaby(), contact.isMinor(), contact.isFamily(),
                contact.isSpouse(), contact.getAffinity(), contact.getTrust(),
                contact.getSocialMemory().tension(),
                npc.getVillagerBrain().getMemoriesForPlayer(player).getHearts());
    }

    private static void refreshIdentity(ServerPlayer player, VillagerEntityMCA npc, SocialContact contact) {
        if (contact == null) {
            return;
        }
        // The personality already stored is passed back unchanged. Family is cleared for a spouse,
        // so a married villager counts only as a spouse.
        SocialRelationshipService.resolve(player, npc, false);
        SocialActionService.RoleInfo role = SocialActionService.inspectRole(npc, player, false);
        boolean spouse = npc.getRelationships().isMarriedTo(player.getUUID());
        contact.updateIdentity(npc.getName().getString(), contact.getPersonality(), role.isBaby(),
                role.isMinor(), role.ageStage(), role.isFamily() && !spouse, spouse,
                RelationshipMomentService.time(player));
    }

    private static void notice(ServerPlayer player, String reason) {
        // The reason becomes the last segment of a chat.mcasocial.reciprocal translation key.
        player.sendSystemMessage(Component.translatable("chat.mcasocial.reciprocal." + reason));
    }

    /**
     * Also used for dimension changes and respawns, not only disconnects.
     */
    public static void logout(UUID player) {
        OFFERS.removePlayer(player);
        GiftAcknowledgementService.logout(player);
    }

    /**
     * Drops this player's offer and acknowledgement state for one NPC, as when the contact is
     * forgotten.
     */
    public static void forget(UUID player, UUID npc) {
        OFFERS.remove(player, npc);
        GiftAcknowledgementService.forget(player, npc);
    }

    /**
     * Drops this villager's offers for every player, so no one can accept a gift from a dead
     * villager.
     */
    public static void died(UUID npc) {
        OFFERS.removeNpc(npc);
        GiftAcknowledgementService.died(npc);
    }

    public static void clear() {
        OFFERS.clear();
        GiftAcknowledgementService.clear();
    }
}
