/*
 * Runs the two-step thank-you exchange after a reciprocal gift, keyed by player UUID. invite
 * replaces any earlier invitation for the player with a new random token and sends three clickable
 * choices that run the gift thanks command with that token. respond checks the token, choice,
 * villager and contact, prints the player's line and schedules the villager's answer. tick sends
 * that answer once its due time passes. Invitations live in a PendingReciprocalGifts store and
 * replies in a map that holds one per player. logout, forget, died and clear remove entries by
 * player, by player and villager, by villager, or all.
 */
package com.ralsaria.mcasocial.social;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Reciprocal-gift dialogue: offers the player clickable thanks choices and schedules the villager's
 * answer a few ticks after the player replies.
 */
public final class GiftAcknowledgementService {
    /**
     * Pending invitations per player with their token, villager UUID, creation time and gift kind;
     * each lookup receives the current time from the caller.
     */
    private static final PendingReciprocalGifts<String> INVITATIONS =
            new PendingReciprocalGifts<>();
    /**
     * One scheduled villager answer: who answers, the time from which it may be sent, and the
     * choice and variant that select its translation key.
     */
    private record Reply(UUID npc, long due, int choice, int variant) {}
    /**
     * Shared by all players; a new successful respond overwrites that player's earlier pending
     * reply.
     */
    private static final Map<UUID, Reply> REPLIES = new HashMap<>();

    private GiftAcknowledgementService() {}

    public static void invite(ServerPlayer player, SocialContact contact, String giftKind) {
        if (!SocialPreferencePolicy.gifts(player)) return;
        UUID token = UUID.randomUUID();
        long now = RelationshipMomentService.time(player);
        // Removing first leaves at most one open invitation per player, so clicks on older prompts
        // fail the token lookup.
        INVITATIONS.removePlayer(player.getUUID());
        if (!INVITATIONS.offer(player.getUUID(), token, contact.getUuid(), now, giftKind)) return;
        MutableComponent line = Component.translatable("chat.mcasocial.thanks.prompt");
        // Choices 0 and 1 are green thanks answers; choice 2 is grey, and respond treats it as a
        // dismissal.
        for (int choice = 0; choice < 3; choice++) {
            final int selected = choice;
            line.append(Component.literal("  "))
                    .append(Component.translatable("chat.mcasocial.thanks.choice." + choice)
                            .withStyle(style -> style.withColor(selected == 2
                                            ? ChatFormatting.GRAY
                                            : ChatFormatting.GREEN)
                                    .withUnderlined(true)
                                    .withClickEvent(new ClickEvent.RunCommand(
                                            "/mcasocial gift thanks " + token + " " + selected))));
        }
        player.sendSystemMessage(line);
    }

    public static int respond(ServerPlayer player, UUID token, int choice) {
        long now = RelationshipMomentService.time(player);
        PendingReciprocalGifts.Offer<String> invitation =
                INVITATIONS.get(player.getUUID(), token, now);
        if (invitation == null || choice < 0 || choice > 2) {
            player.sendSystemMessage(
                    Component.translatable("chat.mcasocial.thanks.unavailable"));
            return 0;
        }
        // Choice 2 consumes the invitation and reports success, with no dialogue line and no
        // scheduled reply.
        if (choice == 2) {
            INVITATIONS.consume(player.getUUID(), token, now);
            return 1;
        }
        Entity entity = player.level().getEntity(invitation.npc());
        // These checks return 0 without consuming the invitation, so the click still works once
        // conditions allow. The distance is squared, which means within 5 blocks.
        if (!(entity instanceof VillagerEntityMCA npc)
                || !npc.isAlive()
                || npc.isRemoved()
                || npc.isSleeping()
                || !player.isAlive()
                || player.isSleeping()
                || player.isSpectator()
                || player.distanceToSqr(npc) > ReciprocalGiftPolicy.MAX_DISTANCE_SQUARED
                || ContactRosterService.isDeceased(player.level().getServer(), npc.getUUID())
                || !SocialPreferencePolicy.gifts(player)) {
            return 0;
        }
        SocialContact contact = SocialRelationshipService.resolve(player, npc, false);
        if (contact == null || contact.getSocialMemory().tension() > 0) return 0;
        // A null result from consume means the token was already used or is gone, so the player's
        // line is never sent twice for one invitation.
        if (INVITATIONS.consume(player.getUUID(), token, now) == null) return 0;

        // The variant picks the phrasing and also sets the reply delay as now + 20 + variant × 5;
        // for example, variant 2 answers 30 ticks later.
        int variant = SocialDialogue.next(contact, "gift_thanks." + choice, 3);
        MutableComponent text = Component.translatable(
                "chat.mcasocial.thanks.player."
                        + RelationshipDialogueContext.of(contact)
                        + "."
                        + choice
                        + "."
                        + variant,
                contact.getName());
        player.sendSystemMessage(Component.literal("<")
                .append(player.getDisplayName())
                .append("> ")
                .append(text));
        REPLIES.put(
                player.getUUID(),
                new Reply(npc.getUUID(), now + 20L + variant * 5L, choice, variant));

        // Marks the first remembered reciprocal gift moment as thanked by remembering it again
        // with the same kind, detail and time; with no such moment nothing is recorded.
        RelationshipHistory.Moment fact = contact.getSocialMemory().history().moments().stream()
                .filter(moment -> moment.kind() == RelationshipHistory.Kind.RECIPROCAL_GIFT)
                .findFirst()
                .orElse(null);
        if (fact != null) {
            contact.getSocialMemory().history().remember(
                    fact.kind(),
                    fact.detail(),
                    "thanked",
                    fact.time());
        }
        return 1;
    }

    public static void tick(ServerPlayer player) {
        long now = RelationshipMomentService.time(player);
        INVITATIONS.peek(player.getUUID(), now);
        Reply reply = REPLIES.get(player.getUUID());
        if (reply == null || now < reply.due()) return;
        // The reply is removed before the checks, so if the preferences, player or villager fail
        // it is dropped, not retried on a later tick.
        REPLIES.remove(player.getUUID());
        if (!SocialPreferencePolicy.gifts(player) || !player.isAlive()) return;
        Entity entity = player.level().getEntity(reply.npc());
        if (!(entity instanceof VillagerEntityMCA npc)
                || !npc.isAlive()
                || npc.isRemoved()
                || npc.isSleeping()
                || ContactRosterService.isDeceased(player.level().getServer(), reply.npc())) return;
        SocialContact contact = SocialRelationshipService.resolve(player, npc, false);
        if (contact == null || contact.getSocialMemory().tension() > 0) return;
        RelationshipMomentService.send(
                player,
                contact,
                Component.translatable(
                        "chat.mcasocial.thanks.npc."
                                + RelationshipDialogueContext.of(contact)
                                + "."
                                + RelationshipMomentService.tone(contact)
                                + "."
                                + reply.choice()
                                + "."
                                + reply.variant(),
                        RelationshipMomentService.address(player, contact, reply.variant())),
                SocialActionService.InteractionChannel.FACE_TO_FACE);
    }

    public static void logout(UUID player) {
        INVITATIONS.removePlayer(player);
        REPLIES.remove(player);
    }

    public static void forget(UUID player, UUID npc) {
        INVITATIONS.remove(player, npc);
        Reply reply = REPLIES.get(player);
        // Only removes the pending reply when it comes from this villager, leaving a reply from
        // another villager in place.
        if (reply != null && reply.npc().equals(npc)) REPLIES.remove(player);
    }

    public static void died(UUID npc) {
        INVITATIONS.removeNpc(npc);
        // Removes every pending reply from this villager, across all players.
        REPLIES.values().removeIf(reply -> reply.npc().equals(npc));
    }

    public static void clear() {
        INVITATIONS.clear();
        REPLIES.clear();
    }
}
