/*
 * Keeps the player's contact list in line with villager life and death across all server levels. A
 * death counts as recorded when either the DeceasedVillagers store or the MCA family tree says so.
 * A loaded, living, unremoved MCA villager overrides that record: both stores are cleared for it
 * and it counts as alive. purgeDeceased archives contacts judged dead, and refresh, after purging,
 * copies each loaded living villager's current name into its contact.
 */
package com.ralsaria.mcasocial.social;

import java.util.ArrayList;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.server.world.data.FamilyTree;
import net.conczin.mca.server.world.data.FamilyTreeNode;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class ContactRosterService {
    private ContactRosterService() {}

    public static void refresh(ServerPlayer player, ISocialContacts contacts) {
        purgeDeceased(player, contacts);
        for (SocialContact contact : new ArrayList<>(contacts.getContacts())) {
            Entity entity = findLoaded(player.level().getServer(), contact.getUuid());
            if (entity instanceof VillagerEntityMCA && entity.isAlive()) {
                contact.refreshName(entity.getName().getString());
            }
        }
    }

    public static void purgeDeceased(ServerPlayer player, ISocialContacts contacts) {
        DeceasedVillagers deceased = DeceasedVillagers.get(player.level().getServer());
        FamilyTree familyTree = FamilyTree.get(player.level().getServer().overworld());
        // Loops over a copy since archiveDeceasedContact may change the contact list while it is
        // being walked.
        for (SocialContact contact : new ArrayList<>(contacts.getContacts())) {
            if (isDeceased(player.level().getServer(), contact.getUuid(), deceased, familyTree)) {
                contacts.archiveDeceasedContact(contact.getUuid());
            }
        }
    }

    /**
     * Public form that loads both death records itself; purgeDeceased instead loads them once and
     * reuses them for every contact.
     */
    public static boolean isDeceased(MinecraftServer server, UUID uuid) {
        return isDeceased(
                server,
                uuid,
                DeceasedVillagers.get(server),
                FamilyTree.get(server.overworld())
        );
    }

    public static void markAlive(MinecraftServer server, UUID uuid) {
        DeceasedVillagers.get(server).unmark(uuid);
        FamilyTree.get(server.overworld())
                .getOrEmpty(uuid)
                .filter(FamilyTreeNode::isDeceased)
                .ifPresent(node -> node.setDeceased(false));
    }

    private static boolean isDeceased(
            MinecraftServer server,
            UUID uuid,
            DeceasedVillagers deceased,
            FamilyTree familyTree
    ) {
        boolean recordedDeath = deceased.contains(uuid)
                || familyTree.getOrEmpty(uuid).map(FamilyTreeNode::isDeceased).orElse(false);
        if (!recordedDeath) return false;
        Entity entity = findLoaded(server, uuid);
        if (entity instanceof VillagerEntityMCA && entity.isAlive() && !entity.isRemoved()) {
            markAlive(server, uuid);
            return false;
        }
        // Reached when the villager is not loaded, not an MCA villager, or not alive, so a death
        // known only from the family tree is also added to DeceasedVillagers.
        deceased.mark(uuid);
        return true;
    }

    /**
     * Returns the first match over all levels, or null when no level has the UUID loaded; any
     * entity type can come back, so callers test for VillagerEntityMCA themselves.
     */
    public static Entity findLoaded(MinecraftServer server, UUID uuid) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(uuid);
            if (entity != null) return entity;
        }
        return null;
    }
}
