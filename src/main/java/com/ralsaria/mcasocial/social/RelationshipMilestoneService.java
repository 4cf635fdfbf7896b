/*
 * Checks a contact for newly reached relationship milestones after an interaction and announces
 * them. observe first decides whether the moment is comfortable: no tension, non-negative affinity
 * and romance, trust of at least 8, and, for living entities, not asleep or recently hurt. It then
 * lets the contact's milestone tracker advance. When a milestone comes back, it is written to the
 * contact's history, the player gets a gold notice, and a dialogue line is sent over the given
 * channel.
 */
package com.ralsaria.mcasocial.social;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class RelationshipMilestoneService {
    private RelationshipMilestoneService() {}

    public static void observe(ServerPlayer player, Entity entity, SocialContact contact,
            SocialActionService.InteractionChannel channel) {
        boolean comfortable = contact.getSocialMemory().tension() == 0
                && contact.getAffinity() >= 0 && contact.getRomance() >= 0 && contact.getTrust() >= 8;
        if (entity instanceof LivingEntity living) comfortable = comfortable && !living.isSleeping() && living.hurtTime == 0;
        // advance still marks newly reached milestones as seen when the flag is false, so an
        // uncomfortable moment uses up the milestone without announcing it.
        RelationshipMilestones.Kind milestone = contact.getSocialMemory().milestones()
                .advance(contact, comfortable && SocialPreferencePolicy.memories(player));
        if (milestone == null) return;
        long now = RelationshipMomentService.time(player);
        contact.getSocialMemory().history().remember(RelationshipHistory.Kind.MILESTONE, milestone.id(), "", now);
        // nextInt(1, 4) yields 1, 2 or 3 and picks one of three dialogue variants; the same number
        // also selects the spouse address form.
        int variant = ThreadLocalRandom.current().nextInt(1, 4);
        MutableComponent label = Component.translatable("chat.mcasocial.milestone.name." + milestone.id());
        player.sendSystemMessage(Component.translatable("chat.mcasocial.milestone.reached", label).withStyle(ChatFormatting.GOLD));
        RelationshipMomentService.send(player, contact, Component.translatable(
                "chat.mcasocial.milestone.dialogue." + RelationshipDialogueContext.of(contact) + "."
                + RelationshipMomentService.tone(contact) + "." + variant,
                RelationshipMomentService.address(player, contact, variant)), channel);
    }
}
