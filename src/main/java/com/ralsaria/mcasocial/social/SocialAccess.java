package com.ralsaria.mcasocial.social;

import java.util.Optional;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class SocialAccess {
    private SocialAccess() {}

    /**
     * A null player yields empty; otherwise getData creates the contacts attachment on first
     * access.
     */
    public static Optional<ISocialContacts> contacts(Player player) {
        return player == null ? Optional.empty() : Optional.of(player.getData(SocialAttachments.SOCIAL_CONTACTS));
    }

    /**
     * Only MCA villagers carry social data.
     */
    public static Optional<ISocialData> data(Entity entity) {
        return entity instanceof VillagerEntityMCA
                ? Optional.of(entity.getData(SocialAttachments.SOCIAL_DATA))
                : Optional.empty();
    }
}
