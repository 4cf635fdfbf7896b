/*
 * Gets a player's contact for a living MCA villager, creating one on request, and keeps its
 * identity, role and related state current on each call. changed marks contacts for sync when no
 * entity is present and lets milestones react.
 */
package com.ralsaria.mcasocial.social;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class SocialRelationshipService {
    private SocialRelationshipService() {
    }

    /**
     * Returns null for anything other than a living, present MCA villager. It also returns null
     * when the player has no contacts store or the villager has no social data, and when the
     * contact does not exist and register is false. A new contact restores stored memory first. It
     * copies legacy values only if it has none and the player claims the legacy relationship.
     */
    public static SocialContact resolve(ServerPlayer player, Entity entity, boolean register) {
        if (!(entity instanceof VillagerEntityMCA npc) || !npc.isAlive() || npc.isRemoved()) {
            return null;
        }
        ISocialContacts contacts = SocialAccess.contacts(player).orElse(null);
        if (contacts == null) {
            return null;
        }
        SocialContact contact = contacts.getContact(npc.getUUID());
        if (contact == null && !register) {
            return null;
        }
        ISocialData legacy = SocialAccess.data(npc).orElse(null);
        if (legacy == null) {
            return null;
        }
        if (contact == null) {
            contact = new SocialContact(npc.getUUID(), npc.getName().getString(), legacy.getPersonality());
            contacts.restoreRelationshipMemory(contact);
            if (!contact.hasRelationshipValues() && legacy instanceof SocialData old
                && old.claimLegacyRelationship(player.getUUID())) {
                contact.updateSocialValues(old);
            }
            contact.initializeRelationship();
        }
        // The legacy claim is also made for existing contacts.
        if (legacy instanceof SocialData old) {
            old.claimLegacyRelationship(player.getUUID());
        }
        // Every resolve refreshes romance, role, identity, gift preferences and milestones. It
        // then stores the contact and marks the villager alive in the roster.
        McaRomanceSync.reconcile(npc, player, contact, contact);
        SocialActionService.RoleInfo role = SocialActionService.inspectRole(npc, player, contact.isFamily());
        contact.updateIdentity(npc.getName().getString(), contact.getPersonality(), role.isBaby(), role.isMinor(),
            role.ageStage(), role.isFamily(), role.isSpouse(), RelationshipMomentService.time(player));
        GiftPreferenceProfile.ensure(contact);
        contact.getSocialMemory().milestones().initialize(contact);
        contacts.addOrUpdate(contact);
        ContactRosterService.markAlive(player.level().getServer(), npc.getUUID());
        return contact;
    }

    public static void changed(ServerPlayer player, Entity entity, SocialContact contact,
                               SocialActionService.InteractionChannel channel) {
        // With no entity present, the contact is flagged for a later sync.
        if (entity == null) {
            contact.setPendingSync(true);
        }
        RelationshipMilestoneService.observe(player, entity, contact, channel);
    }
}
