/*
 * Either carries out a contact action at once or queues it for delivery after a delay. submit
 * checks that the contact is not dead, then asks the player's delivery delay mode how many ticks
 * the interface type waits. With zero or fewer ticks it plays the sent sound and performs the
 * action right away. Otherwise it stores a PendingSocialAction due at the current game time plus
 * the delay. tick purges dead contacts first, then performs each due action through
 * ContactInteractionService, which repeats its own contact checks.
 */
package com.ralsaria.mcasocial.social;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Server-side pending-delivery queue. */
public final class DelayedSocialActionService {
    private DelayedSocialActionService() {}

    public static void submit(
            ServerPlayer player,
            UUID contactUuid,
            String action,
            int interfaceType
    ) {
        ISocialContacts contacts = SocialAccess.contacts(player).orElse(null);
        if (contacts == null) return;
        if (ContactRosterService.isDeceased(player.level().getServer(), contactUuid)) {
            contacts.archiveDeceasedContact(contactUuid);
            player.sendOverlayMessage(
                    Component.translatable("chat.mcasocial.contacts.deceased"));
            return;
        }
        SocialContact contact = contacts.getContact(contactUuid);
        if (contact == null) return;

        int delayTicks = contacts.getDeliveryDelayMode().delayTicks(interfaceType);
        if (delayTicks <= 0) {
            SocialInterfaceSounds.playSent(player, interfaceType);
            ContactInteractionService.perform(
                    player,
                    contactUuid,
                    action,
                    interfaceType
            );
            return;
        }

        long deliveryTime = player.level().getGameTime() + delayTicks;
        PendingSocialAction pending =
                new PendingSocialAction(contactUuid, action, interfaceType, deliveryTime);
        // A refused queue is reported to the player as full, and the action is dropped without the
        // sent sound.
        if (!contacts.queueAction(pending)) {
            player.sendOverlayMessage(Component.translatable("chat.mcasocial.delivery.queue_full"));
            return;
        }

        // Converts ticks to whole seconds at 20 ticks a second, rounding up: 30 ticks gives 1.5
        // and shows 2.
        int seconds = Math.max(1, (int) Math.ceil(delayTicks / 20.0D));
        player.sendOverlayMessage(Component.translatable(
                "chat.mcasocial.delivery.queued",
                contact.getName(),
                seconds
        ));
        SocialInterfaceSounds.playSent(player, interfaceType);
    }

    public static void tick(ServerPlayer player) {
        ISocialContacts contacts = SocialAccess.contacts(player).orElse(null);
        if (contacts == null) return;
        ContactRosterService.purgeDeceased(player, contacts);
        List<PendingSocialAction> due = contacts.removeDueActions(player.level().getGameTime());
        for (PendingSocialAction action : due) {
            // Each due action name is validated again before it runs; invalid ones are skipped,
            // having already been taken off the queue.
            if (!SocialActionService.isValidAction(action.action())) continue;
            ContactInteractionService.perform(
                    player,
                    action.contactUuid(),
                    action.action(),
                    action.interfaceType()
            );
        }
    }
}
