/*
 * Hooks four Fabric events that connect the handheld social devices to MCA villagers. A villager
 * death is marked server-wide and archived in every online player's contacts. Using a device in
 * the main hand opens either the contact list or a home screen. Using a device on a living
 * villager resolves its profile, holds the villager still and sends the profile screen. Every
 * fifth server tick advances the per-player delayed actions, spontaneous messages and reciprocal
 * gifts.
 */
package com.ralsaria.mcasocial;

import com.ralsaria.mcasocial.network.ModMessages;
import com.ralsaria.mcasocial.network.OpenSocialHomeScreenPacket;
import com.ralsaria.mcasocial.network.OpenSocialScreenPacket;
import com.ralsaria.mcasocial.network.RequestContactsPacket;
import com.ralsaria.mcasocial.social.DeceasedVillagers;
import com.ralsaria.mcasocial.social.DelayedSocialActionService;
import com.ralsaria.mcasocial.social.ReciprocalGiftService;
import com.ralsaria.mcasocial.social.RelationshipMomentService;
import com.ralsaria.mcasocial.social.SocialActionService;
import com.ralsaria.mcasocial.social.SocialContact;
import com.ralsaria.mcasocial.social.SocialContactsCapability;
import com.ralsaria.mcasocial.social.SocialDevices;
import com.ralsaria.mcasocial.social.SocialRelationshipService;
import com.ralsaria.mcasocial.social.SocialSettingsState;
import com.ralsaria.mcasocial.social.SpontaneousMessageService;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

public final class SocialEvents {
    private SocialEvents() {
    }

    public static void register() {
        // Only MCA villagers whose level has a server are handled. Only players online at the
        // moment of death get the contact archived.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (!(entity instanceof VillagerEntityMCA npc) || npc.level().getServer() == null) return;
            DeceasedVillagers.get(npc.level().getServer()).mark(npc.getUUID());
            ReciprocalGiftService.died(npc.getUUID());
            for (ServerPlayer player : npc.level().getServer().getPlayerList().getPlayers()) {
                SocialContactsCapability.get(player).archiveDeceasedContact(npc.getUUID());
            }
        });

        // Anything other than a device in the main hand returns PASS so other handlers can act. On
        // the client side nothing is sent but SUCCESS is still returned, so the use is consumed on
        // both sides and the server packet decides what opens.
        UseItemCallback.EVENT.register((player, level, hand) -> {
            ItemStack stack = player.getItemInHand(hand);
            if (hand != InteractionHand.MAIN_HAND || !SocialDevices.isDevice(stack)) {
                return InteractionResult.PASS;
            }

            if (player instanceof ServerPlayer serverPlayer) {
                // The device type is stored as the preferred interface before either branch, so it
                // is current for both the contact request and the home screen.
                int preferredInterface = SocialDevices.type(stack);
                var contacts = SocialContactsCapability.get(serverPlayer);
                contacts.setPreferredInterfaceId(preferredInterface);
                if (player.isShiftKeyDown()) {
                    new RequestContactsPacket(preferredInterface).handle(serverPlayer);
                } else {
                    // Badge count is pending actions plus unreplied spontaneous messages. For
                    // example, 2 pending actions and 3 messages with 1 replied gives 4.
                    int actions = contacts.getPendingActions().size()
                            + (int) contacts.getSpontaneousMessages().stream().filter(message -> !message.replied()).count();
                    ModMessages.sendToPlayer(new OpenSocialHomeScreenPacket(preferredInterface, actions,
                            SocialSettingsState.capture(serverPlayer)), serverPlayer);
                }
            }
            return InteractionResult.SUCCESS;
        });

        // Same device gate as item use, plus the target must be an MCA villager; any other entity
        // falls through with PASS.
        UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            if (hand != InteractionHand.MAIN_HAND || !SocialDevices.isDevice(player.getMainHandItem())
                    || !(entity instanceof VillagerEntityMCA npc)) {
                return InteractionResult.PASS;
            }
            // Client-side calls and dead or removed villagers still consume the click with SUCCESS
            // but open nothing.
            if (!(player instanceof ServerPlayer serverPlayer) || !npc.isAlive() || npc.isRemoved()) {
                return InteractionResult.SUCCESS;
            }

            SocialContact profile = SocialRelationshipService.resolve(serverPlayer, npc, true);
            // A null profile ends the interaction with no effects on the villager and no packet.
            if (profile == null) {
                return InteractionResult.SUCCESS;
            }

            // The villager stops walking, turns toward the player and gets Slowness with amplifier
            // 10 for 60 ticks (3 seconds). Both flags are false, so the effect is not ambient and
            // not shown to players.
            npc.getNavigation().stop();
            npc.getLookControl().setLookAt(player, 30.0F, 30.0F);
            npc.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 10, false, false));
            // The meeting moment and the face-to-face change run before the packet is built, so
            // the packet reads the profile after both calls.
            RelationshipMomentService.onMeeting(serverPlayer, npc, profile);
            SocialRelationshipService.changed(serverPlayer, npc, profile,
                    SocialActionService.InteractionChannel.FACE_TO_FACE);

            // The villager is identified by its network entity id, not its UUID. The device type
            // is read again from the main-hand stack.
            ModMessages.sendToPlayer(new OpenSocialScreenPacket(
                    npc.getId(), profile.getName(), profile.getPersonality(),
                    profile.getAffinity(), profile.getRomance(), profile.getTrust(),
                    profile.isBaby(), profile.isMinor(), profile.isFamily(), profile.isSpouse(),
                    profile.getAgeStage(), SocialDevices.type(player.getMainHandItem()), null,
                    profile.getKnowledgeLevel(),
                    profile.getFavoriteGiftCategory(),
                    profile.getLikedGiftCategory(),
                    profile.getDislikedGiftCategory()), serverPlayer);
            return InteractionResult.SUCCESS;
        });

        // At 20 ticks per second this runs 4 times a second. It covers online players only, each
        // getting delayed actions, then spontaneous messages, then reciprocal gifts.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (server.getTickCount() % 5 != 0) {
                return;
            }
            for (var serverPlayer : server.getPlayerList().getPlayers()) {
                DelayedSocialActionService.tick(serverPlayer);
                SpontaneousMessageService.tick(serverPlayer);
                ReciprocalGiftService.tick(serverPlayer);
            }
        });
    }
}
