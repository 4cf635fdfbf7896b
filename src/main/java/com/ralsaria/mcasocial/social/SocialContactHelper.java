/*
 * Static helpers for dropping and adding a player's social contacts. forget removes the contact
 * from the player's contact store, calls ReciprocalGiftService.forget for the player–target pair
 * and tells the player in chat. Both remember overloads hand the pair to
 * SocialRelationshipService.resolve.
 */
package com.ralsaria.mcasocial.social;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class SocialContactHelper {
    private SocialContactHelper() {}

    /**
     * Returns false with no side effects when the player has no contact store or has no contact
     * for target.
     */
    public static boolean forget(ServerPlayer player, UUID target) {
        ISocialContacts contacts = SocialAccess.contacts(player).orElse(null);
        SocialContact contact = contacts == null ? null : contacts.getContact(target);
        if (contact == null) {
            return false;
        }
        // The contact was read before removal, so its name is still available for the chat message
        // below.
        contacts.removeContact(target);
        ReciprocalGiftService.forget(player.getUUID(), target);
        player.sendSystemMessage(Component.translatable("chat.mcasocial.contacts.forgot", contact.getName()));
        return true;
    }

    /**
     * Only player and target are passed on; the relationship service resolves the pair with the
     * flag set to true.
     */
    public static void remember(ServerPlayer player,
                                Entity target,
                                ISocialData profile,
                                boolean isBaby,
                                boolean isMinor,
                                boolean isFamilyMember,
                                boolean isSpouse) {
        SocialRelationshipService.resolve(player, target, true);
    }

    /**
     * Resolves the pair in the same way as the overload above.
     */
    public static void remember(ServerPlayer player,
                                Entity target,
                                ISocialData profile,
                                boolean isBaby,
                                boolean isMinor,
                                SocialAgeStage stage,
                                boolean isFamilyMember,
                                boolean isSpouse) {
        SocialRelationshipService.resolve(player, target, true);
    }
}
