/*
 * Performs a social action on a saved contact whether or not the villager is loaded, and returns
 * true only when the action was carried out. It gives up when the contact store or the contact is
 * missing. It archives the contact and stops when the roster service reports the villager dead.
 * Otherwise it builds the role from the stored contact fields and picks the channel from the
 * interface type. It then runs a discovery or ordinary action, reports the change and saves the
 * contact.
 */
package com.ralsaria.mcasocial.social;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class ContactInteractionService {
    private ContactInteractionService() {}

    public static boolean perform(
            ServerPlayer player,
            UUID contactUuid,
            String action,
            int interfaceType
    ) {
        ISocialContacts contacts = SocialAccess.contacts(player).orElse(null);
        if (contacts == null) return false;
        SocialContact contact = contacts.getContact(contactUuid);
        if (contact == null) return false;
        if (ContactRosterService.isDeceased(player.level().getServer(), contactUuid)) {
            contacts.archiveDeceasedContact(contactUuid);
            return false;
        }

        // A loaded entity replaces the stored contact with a freshly resolved one; when none is
        // loaded, entity stays null, is passed on as null to both services, and only the
        // milestones are initialised on the stored copy.
        Entity entity = ContactRosterService.findLoaded(player.level().getServer(), contactUuid);
        if (entity != null) {
            contact = SocialRelationshipService.resolve(player, entity, false);
            if (contact == null) return false;
        } else {
            contact.getSocialMemory().milestones().initialize(contact);
        }

        SocialActionService.RoleInfo role = new SocialActionService.RoleInfo(
                contact.getName(),
                contact.isBaby(),
                contact.isMinor(),
                contact.isFamily(),
                contact.isSpouse(),
                contact.getAgeStage(),
                contact.getUuid()
        );
        SocialActionService.InteractionChannel channel =
                SocialActionService.InteractionChannel.fromInterfaceType(interfaceType);
        if (SocialDiscoveryService.isDiscoveryAction(action)) {
            SocialDiscoveryService.perform(player, contact, role, channel);
        } else {
            SocialActionService.perform(
                    player,
                    entity,
                    contact,
                    action,
                    role,
                    channel
            );
        }
        SocialRelationshipService.changed(player, entity, contact, channel);
        // Runs after both services so whatever they changed on contact is written to the store.
        contacts.addOrUpdate(contact);
        return true;
    }
}
