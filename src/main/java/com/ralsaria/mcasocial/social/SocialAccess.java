/*
 * Looks up the mod's social storage for players and entities, returning empty when none applies.
 * Contacts exist for any non-null player; per-entity social data exists only for VillagerEntityMCA
 * instances.
 */
package com.ralsaria.mcasocial.social;

import java.util.Optional;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class SocialAccess {
    private SocialAccess() {}

    /**
     * A null player yields empty; otherwise the contacts are created on first access.
     */
    public static Optional<ISocialContacts> contacts(Player player) {
        return player == null ? Optional.empty() : Optional.of(SocialContactsCapability.get(player));
    }

    public static Optional<ISocialData> data(Entity entity) {
        return entity instanceof VillagerEntityMCA
                ? Optional.of(SocialCapability.get(entity))
                : Optional.empty();
    }
}
